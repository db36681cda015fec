/*
 * Stand-in view for the host's part to hand in: it keeps every form it was asked to show.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class PlainFormView implements IFormView {
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
