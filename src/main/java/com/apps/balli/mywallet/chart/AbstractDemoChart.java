package com.apps.balli.mywallet.chart;

/**
 * Base of the chart classes; each one supplies IDemoChart's name, description and execute.
 */
public abstract class AbstractDemoChart implements IDemoChart {
}
