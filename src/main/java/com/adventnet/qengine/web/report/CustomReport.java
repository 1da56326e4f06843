package com.adventnet.qengine.web.report;

/**
 * The reporter used in RBM mode: the web client report itself.
 */
public class CustomReport extends WebClientReportWriter {
}
