package sheet;

import java.util.Stack;

/**
 * Evaluates a formula by operator precedence: the pending operators wait on an IntegerStack and
 * the values on a Stack, and the Calculator does the work of each operator and function.
 */
class CellCalc {
    // operator codes, as CellCalculate.oper numbers them: 1 unary minus, then + - * / from 2
    private static final short NEG = 1;
    private static final short ADD = 2;
    /**
     * Codes MUL and above, that is * and /, bind tighter than + and -. precedence() relies on this
     * order.
     */
    private static final short MUL = 4;
    // an open parenthesis, and a function call's, which keeps its arguments' start below it
    private static final short GROUP = 6;
    /**
     * CALL lies just above GROUP, so reduce() stops at either.
     */
    private static final short CALL = 7;
    private final Calculator calc;
    private final IntegerStack ops = new IntegerStack();
    private final Stack values = new Stack();

    CellCalc(Calculator calc) {
        this.calc = calc;
    }

    /**
     * Evaluates text from index from up to index to. A result that is only a name comes back
     * resolved. Malformed text throws IllegalArgumentException with a short message.
     */
    public Operand calculate(String text, short from, short to)
        throws IllegalArgumentException
    {
        // A call that threw may have left entries on both stacks.
        ops.clear();
        values.removeAllElements();
        // an operand is expected next; the last token was a name; the last token opened a call
        boolean operand = true;
        boolean name = false;
        boolean call = false;
        int i = from;
        while (i < to) {
            final char c = text.charAt(i);
            int j = i + 1;
            if (c == ' ') {
                i = j;
                continue;
            }
            boolean isName = false;
            boolean isCall = false;
            if ((c == '"') || isNameChar(c)) {
                if (!operand) {
                    throw new IllegalArgumentException("Missing operator");
                }
                if (c == '"') {
                    // indexOf gives -1 when no quote closes the text, so j becomes 0. A closing
                    // quote past to lies outside the range and also counts as missing.
                    j = text.indexOf('"', j) + 1;
                    if ((j == 0) || (j > to)) {
                        throw new IllegalArgumentException("Missing '\"'");
                    }
                } else {
                    // Letters and digits form one token, so "a1" and "12" are each read whole.
                    while ((j < to) && isNameChar(text.charAt(j))) {
                        j++;
                    }
                }
                // A quoted token keeps both of its quotes.
                final Operand op = new Operand(text.substring(i, j));
                values.push(op);
                isName = Operand.isName(op);
                operand = false;
            } else if (c == '(') {
                // After a name, '(' opens a call. The value count pushed below CALL includes the
                // name itself, so the arguments are exactly the values pushed later. For
                // "sum(1,2)" the saved count is 1 and the closing count is 3, which gives two
                // arguments.
                if (name) {
                    ops.push((short)values.size());
                    ops.push(CALL);
                    isCall = true;
                } else if (operand) {
                    ops.push(GROUP);
                } else {
                    throw new IllegalArgumentException("Missing operator");
                }
                operand = true;
            } else if (c == ')') {
                // Only a call's own '(' may be closed at once, so "f()" passes and "()" fails.
                if (operand && !call) {
                    throw new IllegalArgumentException("Missing operand");
                }
                reduce(0);
                if (ops.isEmpty()) {
                    throw new IllegalArgumentException("Missing '('");
                }
                // A GROUP is simply dropped, and the value it held stays on the stack.
                if (ops.pop() == CALL) {
                    final Operand[] args = new Operand[values.size() - ops.pop()];
                    for (int k = args.length - 1; k >= 0; k--) {
                        args[k] = (Operand)values.pop();
                    }
                    // With the arguments popped, the function's name is on top.
                    values.push(calc.call(Operand.getName((Operand)values.pop()), args));
                }
                operand = false;
            } else if (c == ',') {
                if (operand) {
                    throw new IllegalArgumentException("Missing operand");
                }
                reduce(0);
                // A comma is allowed only directly inside a call. CALL goes back on the stack so
                // that later arguments and ')' still find the saved count beneath it.
                if (ops.isEmpty() || (ops.pop() != CALL)) {
                    throw new IllegalArgumentException("Unexpected ','");
                }
                ops.push(CALL);
                operand = true;
            } else if ((c == '-') && operand) {
                ops.push(NEG);
            } else {
                // An unknown character gives indexOf -1, so op becomes 1 and falls below ADD. For
                // example, '#' gives -1 + 2 = 1.
                final short op = (short)("+-*/".indexOf(c) + ADD);
                if (op < ADD) {
                    throw new IllegalArgumentException("Unexpected '" + c + "'");
                }
                if (operand) {
                    throw new IllegalArgumentException("Missing operand");
                }
                // Earlier operators of equal precedence are applied first. So 10-4-3 is (10-4)-3 =
                // 3.
                reduce(precedence(op));
                ops.push(op);
                operand = true;
            }
            // Spaces skip these updates, so "sum (1)" is still read as a call.
            name = isName;
            call = isCall;
            i = j;
        }
        // Empty text and text ending in an operator both land here.
        if (operand) {
            throw new IllegalArgumentException("Missing operand");
        }
        reduce(0);
        // An open parenthesis or call is still pending.
        if (!ops.isEmpty()) {
            throw new IllegalArgumentException("Missing ')'");
        }
        // code 0 is no operator: oper returns the value with a name resolved
        return calc.oper((short)0, (Operand)values.pop(), null);
    }

    private static boolean isNameChar(char c) {
        return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c);
    }

    /**
     * Unary minus binds at 3, * and / at 2, + and - at 1.
     */
    private static int precedence(short op) {
        return (op == NEG) ? 3 : ((op >= MUL) ? 2 : 1);
    }

    /**
     * Applies the pending operators that bind at least as tightly as prec, down to the nearest
     * open parenthesis.
     */
    private void reduce(int prec) {
        while (!ops.isEmpty()) {
            final short op = ops.pop();
            // prec 0 applies everything down to the nearest GROUP or CALL. The marker is pushed
            // back for the caller to find.
            if ((op >= GROUP) || (precedence(op) < prec)) {
                ops.push(op);
                return;
            }
            // The right operand lies on top, so it is popped first.
            final Operand op2 = (op == NEG) ? null : (Operand)values.pop();
            values.push(calc.oper(op, (Operand)values.pop(), op2));
        }
    }

}
