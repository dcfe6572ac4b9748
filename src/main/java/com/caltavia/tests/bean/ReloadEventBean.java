/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.caltavia.tests.bean;

public class ReloadEventBean {}
