/*
 * Evaluates the operators and built-in functions that formula evaluation calls back into, and
 * shows the formula help screen. Every operand passes through checkOperand first, so a NAME
 * becomes the referenced cell's result, or null for an unknown cell, which reads as zero or empty
 * text. Failures surface as IllegalArgumentException, which Cell.calculate turns into the cell's
 * error message.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class CellCalculate
    implements Calculator
{

    CellCalculate() {
    }

    public void showHelp(Displayable back, Display disp) {
        Alert a = new Alert("Formula help",
                            "To enter a formula, start with '=' sign.\n" +
                            "Cell reference: A1/a1..Z99/z99\n" +
                            "Math operators: +, -, *, /, ()\n" +
                            "Force textual value: ', or embrace with \"\"\n" +
                            "Built-in functions (case-insensitive):\n"+
                            "  abs(x)\n"+
                            "  sum(a, b, ...)\n"+
                            "  str(n)->string\n"+
                            "  num(s)->number",
                            null, null);
        a.setTimeout(Alert.FOREVER);
        disp.setCurrent(a, back);
    }

    /**
     * A referenced cell with an error is reported by name; one not yet calculated throws without a
     * message so the calling cell stays pending.
     */
    private Operand checkOperand(Operand op)
        throws IllegalArgumentException
    {
        if (Operand.isName(op)) {
            Cell cell = Cell.parent.getByName(Operand.getName(op));
            if (cell != null) {
                if (cell.errMsg != null)
                    throw new IllegalArgumentException("'"+Operand.getName(op)+"' doesn't have a value");
                if (!cell.calculated)
                    throw new IllegalArgumentException();
                op = cell.result;
            } else {
                op = null;
            }
        }
        return op;
    }

    /**
     * Op codes: 1 negates, 2 adds or concatenates, and 3 to 5 subtract, multiply and divide; any
     * other code returns the resolved first operand. Results are int, so 7 / 2 gives 3.
     */
    public Operand oper(short op, Operand op1, Operand op2)
        throws IllegalArgumentException
    {
        Operand res;
        op1 = checkOperand(op1);
        op2 = checkOperand(op2);
        switch (op) {
        case 1: { // unary minus
            res = new Operand(-Operand.getNumber(op1));
            break;
        }
        case 2: { // plus
            // Two numbers, counting empty or missing as zero, are added; otherwise both texts are
            // joined, so the text a plus 1 gives a1.
            if (Operand.isNumber(op1) && Operand.isNumber(op2)) {
                res = new Operand(Operand.getNumber(op1) + Operand.getNumber(op2));
            } else {
                res = new Operand(Operand.getText(op1) + Operand.getText(op2), false);
            }
            break;
        }
        case 3: { // subtract
            res = new Operand(Operand.getNumber(op1) - Operand.getNumber(op2));
            break;
        }
        case 4: { // multiply
            res = new Operand(Operand.getNumber(op1) * Operand.getNumber(op2));
            break;
        }
        case 5: { // divide
            if (Operand.getNumber(op2) == 0)
                throw new IllegalArgumentException("/ by zero");
            res = new Operand(Operand.getNumber(op1) / Operand.getNumber(op2));
            break;
        }
        default:
            res = op1;
        }
        return res;
    }

    public Operand call(String func, Operand[] args)
        throws IllegalArgumentException
    {
        // actually support:
        //  abs(int)
        //  sum(int, int, ...)
        //  str(int)->string
        //  num(string)->int
        Operand res;
        // Names match case-insensitively, but errors quote the name as written: ABS(1, 2) fails
        // with ABS() has 1 argument.
        final String f = func.toLowerCase();
        StringBuffer err = new StringBuffer("()");
        if (f.equals("abs")) {
            if (args.length == 1) {
                return new Operand(Math.abs(Operand.getNumber(checkOperand(args[0]))));
            }
            err.append(" has 1 argument");
        } else if (f.equals("str")) {
            if (args.length == 1) {
                return new Operand(Operand.getText(checkOperand(args[0])), false);
            }
            err.append(" has 1 argument");
        } else if (f.equals("num")) {
            if (args.length == 1) {
                // Parses the argument's text: num of the text 12 gives 12, while num of x fails
                // with num(): 'x' is not a number.
                res = new Operand(Operand.getText(checkOperand(args[0])), true);
                if (Operand.isNumber(res)) {
                    return res;
                }
                err.append(": '");
                err.append(Operand.getText(res));
                err.append("' is not a number");
            } else {
                err.append(" has 1 argument");
            }
        } else if (f.equals("sum")) {
            // No arguments sum to 0; any text argument throws from getNumber.
            int s = 0;
            for (int k = 0; k < args.length; k++) {
                s += Operand.getNumber(checkOperand(args[k]));
            }
            return new Operand(s);
        } else {
            err.append(" doesn't exist");
        }
        throw new IllegalArgumentException(func+err.toString());
    }

}
