// Stand-in for MaterialColorPicker's ColorListener (com.github.dhaval2404:colorpicker).
package com.github.dhaval2404.colorpicker.listener;

public interface ColorListener {

    void onColorSelected(int color, String colorHex);
}
