package sheet;

/**
 * The operations that CellCalc hands on: operators by code and named functions.
 */
interface Calculator {

    /**
     * op2 is null for unary minus and for code 0.
     */
    Operand oper(short op, Operand op1, Operand op2)
        throws IllegalArgumentException;

    Operand call(String func, Operand[] args)
        throws IllegalArgumentException;

}
