// Stand-in for MaterialColorPicker's MaterialColorPickerDialog (com.github.dhaval2404:colorpicker): an AlertDialog
// with a grid of the given colours. Tapping a swatch (a View whose content description and tag are its "#RRGGBB"
// hex) reports it through ColorListener.onColorSelected(int, "#RRGGBB") and closes the dialog; the positive button
// reports the default colour; the negative button only closes.
package com.github.dhaval2404.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import com.github.dhaval2404.colorpicker.listener.ColorListener;
import com.github.dhaval2404.colorpicker.model.ColorShape;
import com.github.dhaval2404.colorpicker.model.ColorSwatch;

import java.util.List;

/**
 * The builder's colour swatch is dropped here, so only the given colours are ever drawn; the
 * library can instead fill the dialog from its built-in palette for that swatch.
 */
public class MaterialColorPickerDialog {

    private final Builder builder;

    private MaterialColorPickerDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.context;
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        int margin = size / 5;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(grid)
                .setNegativeButton(builder.negativeButton, null);
        if (builder.defaultColor != null) {
            dialogBuilder.setPositiveButton(builder.positiveButton,
                    (dialog, which) -> report(Color.parseColor(builder.defaultColor)));
        }
        AlertDialog dialog = dialogBuilder.create();
        for (String colorText : builder.colors) {
            int color = Color.parseColor(colorText);
            String hex = String.format("#%06X", color & 0xFFFFFF);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(builder.colorShape == ColorShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            swatch.setStroke(1, Color.GRAY);
            View view = new View(context);
            view.setBackground(swatch);
            view.setContentDescription(hex);
            view.setTag(hex);
            view.setOnClickListener(v -> {
                dialog.dismiss();
                report(color);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        dialog.show();
    }

    private void report(int color) {
        if (builder.colorListener != null) {
            builder.colorListener.onColorSelected(color, String.format("#%06X", color & 0xFFFFFF));
        }
    }

    public static class Builder {

        private final Context context;
        private final String title;
        private final String positiveButton;
        private final String negativeButton;
        private final ColorListener colorListener;
        private final String defaultColor;
        private final ColorShape colorShape;
        private final List<String> colors;

        public Builder(Context context, String title, String positiveButton, String negativeButton,
                       ColorListener colorListener, String defaultColor, ColorSwatch colorSwatch,
                       ColorShape colorShape, List<String> colors) {
            this.context = context;
            this.title = title;
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
            this.colorListener = colorListener;
            this.defaultColor = defaultColor;
            this.colorShape = colorShape;
            this.colors = colors;
        }

        public MaterialColorPickerDialog build() {
            return new MaterialColorPickerDialog(this);
        }
    }
}
