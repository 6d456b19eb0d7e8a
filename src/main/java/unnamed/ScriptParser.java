package unnamed;

/**
 * The state of the operator-precedence evaluator of the script's if expressions, which
 * GameScreen.runScript runs. precedence[top][incoming] compares the operator on the stack with
 * the incoming one: '<' shifts, '=' drops a matching pair, '>' reduces and 'E' is an error.
 */
public final class ScriptParser {
	public GameCanvas canvas;
	public String expression;
	public int pos;
	public int lastIndex;
	public IntStack values = new IntStack();
	public IntStack operators = new IntStack();
	public String operatorChars = "!&<=>|()#";
	public char[][] precedence = {
		// incoming:  !    &    <    =    >    |    (    )    #
		/* ! */ {'<', '>', '>', '>', '>', '>', '<', '>', '>'},
		/* & */ {'<', '>', '<', '<', '<', '>', '<', '>', '>'},
		/* < */ {'<', '>', '>', '>', '>', '>', '<', '>', '>'},
		/* = */ {'<', '>', '>', '>', '>', '>', '<', '>', '>'},
		/* > */ {'<', '>', '>', '>', '>', '>', '<', '>', '>'},
		/* | */ {'<', '<', '<', '<', '<', '>', '<', '>', '>'},
		/* ( */ {'<', '<', '<', '<', '<', '<', '<', '=', 'E'},
		/* ) */ {'E', 'E', 'E', 'E', 'E', 'E', 'E', 'E', 'E'},
		/* # */ {'<', '<', '<', '<', '<', '<', '<', 'E', '='}
	};

	public ScriptParser(GameCanvas canvas) {
		this.canvas = canvas;
	}
}
