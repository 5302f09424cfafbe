package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: a row of colour boxes with the data set labels, drawn
 * below the chart while enabled.
 */
public class Legend extends ComponentBase {
}
