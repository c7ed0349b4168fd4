/*
 * A bean with no members, built through its subclass ConversionAnalyticsPoster_.
 */
package com.velteno.liboffers.telemetry;

import org.androidannotations.annotations.EBean;

@EBean
public class ConversionAnalyticsPoster {
}
