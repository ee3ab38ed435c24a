/*
 * Fixed-size stack of short values that holds at most ten.
 */
package sheet;

import java.util.EmptyStackException;

class IntegerStack {
    private short[] data = new short[10];
    private short top;

    IntegerStack() {
        top = 0;
    }

    public void clear() {
        top = 0;
    }

    public boolean isEmpty() {
        return (top == 0);
    }

    public void push(short obj)
        throws IllegalArgumentException
    {
        // An eleventh push throws Too complex expression instead of growing; popping an empty
        // stack throws EmptyStackException.
        if (top < data.length) {
            data[top++] = obj;
        } else {
            throw new IllegalArgumentException("Too complex expression");
        }
    }

    public short pop()
        throws EmptyStackException
    {
        if (top > 0) {
            return data[--top];
        } else {
            throw new EmptyStackException();
        }
    }
}
