/*
 * Declares a single accessor through which an implementer hands out its i_2 value.
 */
package app.model;

import n3.i_2;

public interface DataHolder {
    i_2 getData();
}
