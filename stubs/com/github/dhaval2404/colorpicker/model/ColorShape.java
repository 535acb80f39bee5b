// Stand-in for MaterialColorPicker's ColorShape (com.github.dhaval2404:colorpicker): the shape of each colour swatch.
package com.github.dhaval2404.colorpicker.model;

public enum ColorShape {
    CIRCLE,
    SQAURE
}
