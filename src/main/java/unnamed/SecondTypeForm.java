/*
 * The Internet lobby form exactly as BaseForm builds it, nothing added.
 */
package unnamed;

public final class SecondTypeForm extends BaseForm {
    public SecondTypeForm() {
        super();
    }
}
