/*
 * Base for a task with one abstract step, which each subclass supplies.
 */
package unnamed;

public abstract class KeyboardTask {
    public abstract void showKeyboard();
}
