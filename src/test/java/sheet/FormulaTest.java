/*
 * Checks formula evaluation end to end. Before each test A1 holds 4 and the current cell is B1,
 * and formulas reach B1 either by typing keys or through the editor's text box. The shown value or
 * error of B1 is then compared. The tests cover precedence and unary minus, parentheses, function
 * calls, quoted text, the parser's error messages, and the table's repeated calculation passes.
 */
package sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sheet.Phone.command;
import static sheet.Phone.key;
import static sheet.Phone.type;
import static sheet.Phone.value;
import static sheet.Phone.waitFor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.Before;
import org.junit.Test;

public class FormulaTest {
    private SheetScreen sheet;

    @Before
    public void start() {
        sheet = Phone.start();
        type(sheet, "4");
        key(sheet, Canvas.RIGHT);
    }

    // A1 holds 4; the formula goes into B1 through the editor, and B1's value or error comes back
    private String eval(String formula) throws Exception {
        command("Edit");
        ((TextBox)waitFor(TextBox.class)).setString(formula);
        command("Ok");
        waitFor(SheetScreen.class);
        return value(sheet, "B1");
    }

    @Test
    public void formulasTypedIntoCellsAreCalculated() {
        // Works out as -4 + 20 = 16. Typing 5 into A1 replaces its 4, since the first key after a
        // move overwrites, and B1 follows with -5 + 20 = 15.
        type(sheet, "=-a1+10*2");
        assertEquals("16", value(sheet, "B1"));
        key(sheet, Canvas.LEFT);
        type(sheet, "5");
        assertEquals("15", value(sheet, "B1"));
    }

    @Test
    public void operatorsBindByPrecedenceFromLeftToRight() throws Exception {
        assertEquals("7", eval("=1+2*3"));
        assertEquals("9", eval("=(1+2)*3"));
        // Equal precedence works left to right: the pending minus is applied before the next one
        // is pushed, so (10-4)-3 gives 3, not 10-(4-3).
        assertEquals("3", eval("=10-4-3"));
        assertEquals("6", eval("=-A1+10"));
        // After "*" an operand is expected, so this "-" is read as unary minus, and the spaces are
        // skipped.
        assertEquals("-6", eval("= 2 * -3"));
        // Unary minus binds tighter than "*", giving (-4)*2 = -8.
        assertEquals("-8", eval("=-a1*2"));
        assertEquals("4", eval("=a1"));
        // An empty cell shows as empty text yet counts as 0 in a sum.
        assertEquals("", eval("=c7"));
        assertEquals("1", eval("=c7+1"));
    }

    @Test
    public void functionsAndTexts() throws Exception {
        assertEquals("9", eval("=sum(A1, 2, 3)"));
        // The function name matches in upper case, and ")" may follow a call's "(" directly,
        // giving 0.
        assertEquals("0", eval("=SUM()"));
        // The inner parts give abs(-2)*2 = 4 and (1+1)/2 = 1, so this is sum(1, 4, 1) + 1 = 7.
        assertEquals("7", eval("=sum(1, abs(-2) * 2, (1+1)/2) + 1"));
        assertEquals("5", eval("=abs(-5)"));
        // With text on one side, "+" joins instead of adding.
        assertEquals("a1", eval("=\"a\"+1"));
        assertEquals("13", eval("=num(\"12\")+1"));
        assertEquals("5x", eval("=str(5)+\"x\""));
        assertEquals("a-b", eval("=\"a-b\""));
        // Text typed with a leading quote loses only its first quote.
        assertEquals("'text", eval("''text"));
        assertEquals("plain text", eval("plain text"));
        assertEquals("12", eval("12"));
        // Plain digits typed without "=" are stored as a number, not as text.
        assertTrue(Operand.isNumber(sheet.table.getByName("B1").result));
    }

    @Test
    public void malformedTextAndBadCallsBecomeTheCellsError() throws Exception {
        assertEquals("foo() doesn't exist", eval("=foo(1)"));
        assertEquals("abs() has 1 argument", eval("=abs(1,2)"));
        assertEquals("num(): 'x' is not a number", eval("=num(\"x\")"));
        assertEquals("Not a number: 'x'", eval("=\"x\"*2"));
        assertEquals("Missing operand", eval("=(1+"));
        // A "*" where an operand is expected is reported as a missing operand.
        assertEquals("Missing operand", eval("=1+*2"));
        // A ")" straight after "," is only allowed right after a call's "(", so this fails as a
        // missing operand.
        assertEquals("Missing operand", eval("=sum(1,)"));
        assertEquals("Missing operator", eval("=1 2"));
        // A "(" after a value that is no name can't open a call, so an operator is missing.
        assertEquals("Missing operator", eval("=(1)(2)"));
        assertEquals("Missing ')'", eval("=(1+2"));
        assertEquals("Missing '('", eval("=1+2)"));
        // A comma inside plain parentheses finds a group on the operator stack instead of a call.
        assertEquals("Unexpected ','", eval("=(1,2)"));
        assertEquals("Unexpected '#'", eval("=1#2"));
        assertEquals("Missing '\"'", eval("=\"abc"));
        assertEquals("/ by zero", eval("=1/0"));
        // Eleven nested parentheses give this error, while ten still evaluate.
        assertEquals("Too complex expression", eval("=(((((((((((1)))))))))))"));
        assertEquals("1", eval("=((((((((((1))))))))))"));
    }

    @Test
    public void passesWaitForReferencedCellsAndReportTheirErrors() throws Exception {
        // B1 comes after A1, so A1 fails on the first pass and gets its value on the next
        final Cell a1 = sheet.table.getByName("A1");
        assertEquals("5", eval("=4+1"));
        a1.formula = "=b1*2";
        sheet.table.calculate();
        assertEquals("10", value(sheet, "A1"));
        assertEquals("5", eval("=4+1"));
        // B1 ends in an error, so A1, which refers to it, reports that b1 has no value instead of
        // waiting forever.
        eval("=foo()");
        a1.formula = "=b1";
        sheet.table.calculate();
        assertEquals("'b1' doesn't have a value", value(sheet, "A1"));
        // Fixing B1 through the editor recalculates the whole table, so A1 picks up 3.
        eval("=3");
        assertEquals("3", value(sheet, "A1"));
        // a circle never settles: neither cell gets a value, and the calculation ends
        a1.formula = "=B1";
        sheet.table.getByName("B1").formula = "=A1";
        sheet.table.calculate();
        // Neither a result nor an error is set, since each cell keeps waiting on the other.
        assertNull(a1.result);
        assertNull(a1.errMsg);
    }

}
