#!/usr/bin/env python3
"""Billing stand-in: NOT a billing service. A local HTTP server for the game's payment check
(GameScreen.requestPayment) that answers every request unpaid: hRet=1 (not 0) with status 1201,
a code data.bin maps to its message. It never answers paid.

Usage: python3 stubs/billing.py PORT    (listens on 127.0.0.1:PORT; game.jad's host and
WAP-Proxy point there, so both the direct and the proxy attempt reach it)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

ANSWER = b"hRet=1&status=1201"


class Billing(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(ANSWER)))
        self.end_headers()
        self.wfile.write(ANSWER)

    def log_message(self, fmt, *args):
        sys.stderr.write("billing stand-in: GET %s X-Online-Host: %s -> unpaid\n"
                         % (self.path, self.headers.get("X-Online-Host")))


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Billing).serve_forever()
