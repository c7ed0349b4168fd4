/*
 * A bean with no members, built through its subclass Cache_.
 */
package com.velteno.liboffers.http;

import org.androidannotations.annotations.EBean;

@EBean
public class Cache {
}
