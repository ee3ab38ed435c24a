/*
 * Typed value used by formula evaluation: empty, text, integer number, or a cell name. The static
 * accessors accept null, treat it as empty and read it as 0 or empty text. They throw
 * NumberFormatException on a type mismatch, which callers catch as IllegalArgumentException.
 */
package sheet;

class Operand {

    private static final byte EMPTY = 0;
    private static final byte TEXT = 1;
    private static final byte NUMBER = 2;
    private static final byte NAME = 3;
    private byte type;
    private String text;
    private int number;

    Operand(int i) {
        number = i;
        type = NUMBER;
        text = String.valueOf(i);
    }

    /**
     * Parses a formula token: empty text is EMPTY, a quoted string loses its quotes and becomes
     * TEXT, an integer becomes NUMBER, and anything else, such as A1, is taken as a NAME.
     */
    Operand(String s) {
        int l = s.length();
        if (l == 0) {
            text = "";
            type = EMPTY;
        } else if ((l > 1) && (s.charAt(0) == '"') && (s.charAt(l-1) == '"')) {
            text = s.substring(1, l-1);
            type = TEXT;
        } else {
            text = s;
            try {
                number = Integer.parseInt(text);
                type = NUMBER;
            } catch (NumberFormatException e) {
                // should be some name
                type = NAME;
            }
        }
    }

    /**
     * Builds a value: with parse set, a string that parses as an int is a NUMBER and any other is
     * TEXT; this constructor never gives a NAME.
     */
    Operand(String s, boolean parse) {
        if (s.length() == 0) {
            text = s;
            type = EMPTY;
        } else {
            text = s;
            if (parse) {
                try {
                    number = Integer.parseInt(text);
                    type = NUMBER;
                } catch (NumberFormatException e) {
                    type = TEXT;
                }
            } else {
                type = TEXT;
            }
        }
    }

    /**
     * Null and EMPTY count as numbers, so blank cells act as zero in arithmetic.
     */
    static final boolean isNumber(Operand op) {
        return (op == null) || (op.type == EMPTY) || (op.type == NUMBER);
    }

    static final boolean isName(Operand op) {
        return (op != null) && (op.type == NAME);
    }

    static final int getNumber(Operand op)
        throws NumberFormatException
    {
        if (op == null) {
            return 0;
        }
        switch (op.type) {
        case EMPTY:
            return 0;
        case NUMBER:
            return op.number;
        default:
            throw new NumberFormatException("Not a number: '"+op.text+"'");
        }
    }

    /**
     * Numbers return their decimal text; only names throw.
     */
    static final String getText(Operand op)
        throws NumberFormatException
    {
        if (op == null) {
            return "";
        }
        switch (op.type) {
        case NAME:
            throw new NumberFormatException("Not a text: '"+op.text+"'");
        default:
            return op.text;
        }
    }

    static final String getName(Operand op)
        throws NumberFormatException
    {
        if (op == null) {
            throw new NumberFormatException("No data");
        }
        switch (op.type) {
        case NAME:
            return op.text;
        default:
            throw new NumberFormatException("Not a name: '"+op.text+"'");
        }
    }

}
