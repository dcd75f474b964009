// Replacement for QuadFlask's colour picker, which isn't served here.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
