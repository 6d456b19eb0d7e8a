#!/usr/bin/env python3
"""Writes the game's data files and placeholder art into src/main/resources.

Run from the project folder: python3 tools/makedata.py
The formats are those the readers in src/main/java/unnamed fix; README.md lists each file.
Script commands whose names the code keeps only as hashes are named here by the string
../shared/command-name.py makes for the hash (cmd(code) below builds the same string).
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# hashes of GameScreen.commandCodes, by command code
HASHES = {1: -1361218025, 2: 3237038, 5: -1363789801, 6: 3194945, 11: 3242771, 12: 104079552,
          13: 2121976803, 14: 107868, 15: 1057679383, 16: -1922130905, 17: 1914661512,
          18: -747849531, 19: 1067838696, 20: 1955342377, 21: 951543133, 22: 1352940914,
          23: -797241726, 24: 1985579330, 25: -1800520736, 26: 1865269317, 27: 861990307,
          28: -2002044652, 29: 109757585, 31: 109757182, 34: 3522941, 35: 3327206, 37: 3529462,
          38: 103655853, 39: 96757808, 40: -1859183013, 41: 1648456269, 42: 1986030133,
          44: 585718215, 46: 111187026, 47: 112201342, 54: -905767035, 55: 1344365487,
          56: 1979927289, 57: 95467907, 59: 550689101, 61: 1421917923, 62: -1081119371,
          63: 107832673, 65: 106991005}


def cmd(code):
    """The command name for a code, as ../shared/command-name.py builds it for the hash."""
    base, length = 0xE000, 6
    powers = [31 ** (length - 1 - i) for i in range(length)]
    rest = (HASHES[code] - base * sum(powers)) & 0xFFFFFFFF
    name = ""
    for p in powers:
        name += chr(base + rest // p)
        rest %= p
    return name


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def u8(*v): return bytes(x & 255 for x in v)
def i16(*v): return b"".join(struct.pack(">h", x) for x in v)
def i32(*v): return b"".join(struct.pack(">i", x) for x in v)


def commands(block):
    """GameUtil.readObjectArray: a short count, then per command a byte count of UTF strings."""
    out = i16(len(block))
    for c in block:
        out += u8(len(c)) + b"".join(utf(str(a)) for a in c)
    return out


def entries(parts):
    """GameUtil.openResource(name, n): entries that each start with their int length."""
    return b"".join(i32(len(p)) + p for p in parts)


def write(name, data):
    path = os.path.join(ROOT, name.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(name, width, height, colors, frames=1, rows=1):
    """A placeholder image: each of frames x rows cells a flat colour, colors cycled."""
    fw, fh = width // frames, height // rows
    raw = b""
    for y in range(height):
        line = b"\0"
        for x in range(width):
            c = colors[((y // fh) * frames + x // fw) % len(colors)]
            line += bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255))
        raw += line
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    write(name, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def midi(name, note):
    """The smallest tune: one note."""
    track = b"\x00\x90" + bytes((note, 100)) + b"\x60\x80" + bytes((note, 0)) + b"\x00\xff\x2f\x00"
    write(name, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track)


# ---- set.prm (GameScreen.loadSettings) ----
def set_prm():
    d = u8(10, 5, 5, 3, 2, 2)                   # statTable[1..3][0], [1..3][1]: max hit and magic points per level
    d += u8(0) + u8(1) + i32(0) + u8(0)         # -, difficulty, pendingTime, gameMode
    d += b"".join(utf(n) for n in ("进度 1", "进度 2", "进度 3", "进度 4", "进度 5"))
    d += utf("4*2*2")                           # heroLayout: the hero's frame layout
    d += i32(0x000060, 0xFFFFFF, 0x8080FF)      # palette: box fill, frame, inner frame
    d += i32(0xFFFFFF, 0xFFFF00, 0)             # messageColor (text), highlightColor (names), valueF
    d += u8(0) + utf("世界") + utf("") + utf("")  # -, mapName, -, -
    d += u8(0, 0, 0)                            # statusA, B, C
    d += i16(0, 0, 0, 0, 0)                     # posX, posY, posW, posH, posZ
    d += u8(40, 24, 0, 4, 0, 0)                 # messageDelay, heroHeight, debug, loadingFrames, blockFrames, offsetZ
    d += i32(0, 0, 0, 0)                        # counters
    d += i32(0xFFFFFF)                          # noticeColor
    d += u8(2, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2)  # levelTable: 4 stat gains per growth class 1..3
    d += i32(100, 100, 0)                       # volume, volumeMax, timer
    d += u8(16, 2)                              # tileSize, speed
    d += u8(1) + u8(3, 0, 1, 0)                 # level-up rewards: at level 3, kind 0 (slot) value 1, actor 0
    d += b"".join(utf(s) for s in ["战斗开始"] + [""] * 17)   # labels (labels[0]: the notice of effect 4)
    d += u8(0) + u8(1)                          # cursorStyle, smsEnabled
    d += i16(0, 0, 0, 0, 0, 0)                  # messageTextX, messageLines, messageBoxX, messageBoxY, offsetB, offsetC
    d += u8(0, 1, 0, 0, 0) + i16(0)             # -, flagD, flagE, flagF, fullScreen, valueG
    write("/set.prm", d)


# ---- property.bin, item.bin, event.bin (SpriteBank) ----
def property_bin():
    write("/property.bin", i16(8) + u8(0, 1, 0, 0, 0, 0, 0, 0))  # event flags; flag 1 starts set


ITEMS = [  # name, kind, state, stat bonuses
    ("无", 0, 0, []),
    ("药草", 0, 0, []),
    ("铜剑", 1, 0, [3, 0]),
    ("皮甲", 1, 0, [0, 2]),
]


def item_bin():
    d = i16(len(ITEMS))
    for name, kind, state, stats in ITEMS:
        d += utf(name) + u8(kind, state, len(stats)) + i16(*stats)
    write("/item.bin", d)


# event.bin's command blocks by number; each part of the game adds its own blocks in its own function
BLOCKS = {
    0: [  # the new game
        [cmd(23), 0],                  # the hero joins the party
        [cmd(28), "hero"],             # the hero's sprite sheet
        ["scene", 0, 3, 3, 0],
        [cmd(31), 4, 0],               # show the walking map
        ["effect", 1],                 # a circle opening on the hero
        [cmd(24), 0],                  # the hero's portrait beside his lines
        ["say", 0, "这是哪里？"],
    ],
}


def event_bin():
    blocks = [BLOCKS.get(n, []) for n in range(max(BLOCKS) + 1)]
    write("/event.bin", i16(len(blocks)) + b"".join(commands(b) for b in blocks))


# ---- maps: /mapdata entries (int columns, int rows, byte layer count, then each layer's bytes) ----
# tile frames of /mappic/0.png: 1 grass, 2 wall, 3 water, 4 floor, 5 path, 6 event mark, 7 tree
def mapdata():
    w, h = 20, 20
    ground, upper, walls = [], [0] * (w * h), []
    for y in range(h):
        for x in range(w):
            edge = x in (0, w - 1) or y in (0, h - 1)
            inner = x == 10 and y in range(4, 16) and y != 9   # a wall across the middle, open at row 9
            ground.append(2 if edge or inner else (5 if y == 9 else 1))
            walls.append(1 if edge or inner else 0)
    scene0 = i32(w, h) + u8(3) + u8(*ground) + u8(*upper) + u8(*walls)
    bw, bh = 15, 20
    battle = i32(bw, bh) + u8(1) + u8(*[(4 if y < 12 else 1) for y in range(bh) for x in range(bw)])
    write("/mapdata", entries([scene0, battle]))
    png("/mappic/0.png", 128, 16, [0x000000, 0x308030, 0x707070, 0x3050C0, 0xA08050, 0xC0B070, 0xFFE040, 0x105010], 8)


# ---- scenes: /scene entries (GameScreen.loadScene) ----
def sprite(id, name, x, y, layout, image, mover, path=(), script=(), speed=1, direction=0):
    """A sprite of a scene: it walks speed pixels a tick; path is the serial mover's list, script runs on FIRE."""
    return (u8(id) + utf(name) + i16(x, y) + u8(direction, 0, speed, 0) + utf(layout) + utf(image) + utf(mover)
            + commands([[d] for d in path]) + u8(0) + commands(script) + u8(24))


def scene():
    tables = [  # an event table: its tiles, then its commands
        ([(5, 5)], [["if", "item[1,0]"], [cmd(11), 1, 1], ["say", -1, "你捡到了$$1。"], ["end"]]),
        ([(10, 5)], [["say", -1, "告示：东边常有怪物出没。"]]),          # a sign on the wall: faced with FIRE
    ]
    save = [[cmd(1), 1, "要记录进度吗？", "记录|不用"], ["if", "choice=0"], [cmd(34), 1],
            ["if", "result=1"], ["say", 1, "进度已记录。"], ["end"], ["if", "result=0"], ["say", 1, "这里不能记录。"], ["end"], ["end"]]
    sprites = [
        sprite(1, "村长", 6, 3, "1*1*1", "elder", "still", script=save),
        sprite(2, "小狗", 4, 12, "4*2*2", "dog", "auto", script=[["say", 2, "汪汪！"]]),
        sprite(3, "卫兵", 14, 4, "4*2*2", "guard", "serial", path=[0] * 4 + [3] * 4 + [0] * 4 + [3] * 4,
               script=[["say", 3, "站住！"]]),
        sprite(4, "武师", 13, 12, "1*1*1", "master", "still", script=[["say", 4, "来比试一下吧！"], ["trigger", 2]]),
        sprite(5, "商人", 16, 15, "1*1*1", "merchant", "still", script=[["trigger", 5]]),
        sprite(6, "信使", 3, 16, "1*1*1", "messenger", "still", script=[["trigger", 3]]),
        sprite(7, "邮差", 7, 16, "1*1*1", "postman", "still", script=[["trigger", 4]]),
    ]
    d = u8(0, 0) + u8(0, 0)                             # ushort tile sheet mappic_0, ushort /mapdata entry 0
    encounters = u8(1, 10, 60, 11, 40)                  # battle map 1, then enemy and weight pairs
    d += i16(len(encounters)) + encounters + u8(1)      # saving allowed
    d += i16(len(tables)) + b"".join(i16(len(t)) + b"".join(i16(x, y) for x, y in t) + commands(c) for t, c in tables)
    d += commands([[cmd(40), 1, -1]])                   # the scene's start script: its tune
    d += i32(len(sprites)) + b"".join(sprites)
    write("/scene", entries([d]))
    png("/sprite/hero.png", 128, 24, [0x2040FF, 0x4060FF, 0x20A0FF, 0x40C0FF, 0x20FFA0, 0x40FFC0, 0xA020FF, 0xC040FF], 8)
    for name, color in (("elder", 0xE0E0E0), ("master", 0xFF8000), ("merchant", 0xFFD700), ("messenger", 0x00FFFF), ("postman", 0xFF00FF)):
        png("/sprite/%s.png" % name, 16, 24, [color])
    png("/sprite/dog.png", 128, 24, [0x8B4513, 0xA0522D], 8)
    png("/sprite/guard.png", 128, 24, [0xC00000, 0xE02020], 8)
    midi("/1.mid", 64)


# ---- payment and SMS: the messenger's talk runs trigger 3, the postman's trigger 4 ----
BLOCKS[3] = [  # pay: the dialog asks the billing server (stubs/billing.py answers unpaid), then the game goes on
    ["say", 6, "完整版的冒险在等着你。"],
    [cmd(61)],
    ["if", "result=0"], ["say", 6, "没有激活，先到处走走吧。"], ["end"],
    ["if", "result=1"], ["say", 6, "已激活，祝旅途愉快！"], ["end"],
]
BLOCKS[4] = [  # an SMS purchase: intro, the two-button page, the send (it fails: its text, then the title)
    [cmd(54), 1],
    [cmd(55), "%var%"],
    [cmd(63), 1],
    ["if", "result=1"],
    [cmd(56), "%var%", 0],
    ["if", "msg[1]"], [cmd(11), 1, 1], ["say", 7, "药草给你。"], ["end"],
    ["end"],
]


# ---- texts ----
def texts():
    help1 = ("操作说明\n方向键：移动人物、选择菜单\n确定键：调查、对话、确认\n左软键：确认\n右软键：返回\n"
             + "".join("第%d条：走到发光的地方可以触发事件，与人物交谈可以得到提示。\n" % i for i in range(1, 9)))
    write("/help.bin", utf(help1) + utf("关于\n本游戏为角色扮演游戏。"))
    write("/data.bin", utf("1201 余额不足，计费失败;\r\n1202 用户未开通此业务;\r\n9999 计费系统忙，请稍后再试;\r\n"))
    write("/news", u8(1) + utf("更多精彩游戏") + utf("") + utf(""))


# ---- art and music ----
def art():
    png("/logo/bg.png", 240, 320, [0x102040])
    png("/logo/gameLogo.png", 200, 100, [0x2060C0])
    for i, c in enumerate([0xC04040, 0x40C040, 0x4040C0, 0xC0C040, 0xC040C0, 0x40C0C0, 0xC08040, 0x8040C0]):
        png("/logo/logo%s.png" % ["0", "1", "2", "3", "4", "5", "51", "52"][i], 40, 30, [c])
    png("/logo/soundAsk.png", 240, 30, [0x404040])
    png("/logo/last.png", 240, 320, [0x203040])
    png("/logoback.png", 240, 320, [0x304060])
    png("/menu.png", 100, 180, [0x806020, 0x208060, 0x602080, 0x808020, 0x208080, 0x802020], 1, 6)
    for name in ("/c.png", "/nok.png", "/nce.png"):
        png(name, 44, 22, [0x606060])
    png("/tok.png", 16, 16, [0xC0C000])
    png("/tce.png", 16, 16, [0xC00000])
    png("/bean.png", 120, 120, [0x404080, 0x8080C0, 0x408040, 0x80C080, 0x804040, 0xC08080], 1, 6)
    png("/system/1.png", 16, 16, [0x808080])
    png("/system/5.png", 121, 11, [0xA0A0A0], 11)
    png("/system/8.png", 16, 16, [0x808080])
    png("/system/9.png", 10, 10, [0xFF4040])
    png("/system/10.png", 48, 12, [0x80FF80, 0x40C040], 4)
    png("/system/11.png", 121, 11, [0xFFFF80], 11)
    png("/system/12.png", 48, 12, [0x80FFFF, 0x40C0C0], 4)
    png("/system/14.png", 16, 16, [0x808080])
    png("/system/15.png", 16, 16, [0x808080])
    png("/system/16.png", 48, 16, [0xC0C0C0, 0x808080], 3)
    png("/system/18.png", 64, 16, [0xFFFFFF, 0xC0C0C0, 0x808080, 0x404040], 4)
    png("/system/27.png", 16, 16, [0x808080])
    png("/system/4_0.png", 40, 40, [0xE0B080])
    midi("/0.mid", 60)
    midi("/999.mid", 72)


# ---- battle, party and choice list ----
# /actor entry n defines actor n (Actor's constructor): 0 the hero, 1 a second party member,
# 10 to 12 enemies. Per actor: name, growth class (1..3: the row of statTable and levelTable),
# level, experience (to the next level; an enemy: the experience it gives), hit and magic point
# maximums, attack, defence and two more stats. Party members start with 10 * (2 * level + 1)
# experience to the next level, as GameUtil.expForLevel counts it.
ACTORS = {
    0: ("勇者", 1, 1, 30, 30, 10, 8, 3, 2, 2),
    1: ("莉娜", 2, 1, 30, 24, 16, 6, 4, 3, 2),
    10: ("史莱姆", 0, 1, 12, 12, 0, 5, 1, 0, 0),
    11: ("蝙蝠", 0, 1, 8, 8, 0, 5, 0, 0, 0),
    12: ("武师", 0, 5, 50, 30, 0, 12, 3, 0, 0),
}


def actor_bin():
    parts = []
    for n in range(max(ACTORS) + 1):
        name, growth, *stats = ACTORS.get(n, ("", 0, 0, 0, 0, 0, 0, 0, 0, 0))
        parts.append(utf(name) + u8(growth) + i16(*stats))
    write("/actor", entries(parts))


BLOCKS[2] = [  # the master's sparring fight (his talk runs trigger 2)
    ["fight", 1, 1, 1, 1, 12],
    ["if", "result=1"],
    ["say", 4, "好身手！"],
    ["end"],
]
BLOCKS[5] = [  # the merchant's gift: a choice list whose pick comes back as result (the item id, 0 for none)
    ["say", 5, "送你一样东西，选吧。"],
    [cmd(37), 0, 1, 2, 3],
    ["if", "result=0"],
    ["say", 5, "什么都不要吗？"],
    ["end"],
    ["if", "result=1"],
    ["say", 5, "拿好药草。"],
    ["end"],
    ["if", "result=2"],
    ["say", 5, "拿好铜剑。"],
    [cmd(39), 2, 0],                   # the hero equips it
    ["end"],
    ["if", "result=3"],
    ["say", 5, "拿好皮甲。"],
    [cmd(39), 3, 0],
    ["end"],
]


if __name__ == "__main__":
    set_prm(); property_bin(); item_bin(); event_bin(); mapdata(); scene(); texts(); art(); actor_bin()
