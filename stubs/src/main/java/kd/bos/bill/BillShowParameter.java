/*
 * Stand-in for the host platform's BillShowParameter: what a bill form is opened with.
 */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
