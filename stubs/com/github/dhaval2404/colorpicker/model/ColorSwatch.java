// Stand-in for MaterialColorPicker's ColorSwatch (com.github.dhaval2404:colorpicker): the built-in palette shade,
// unused when the dialog is given its own colours.
package com.github.dhaval2404.colorpicker.model;

public enum ColorSwatch {
    _300
}
