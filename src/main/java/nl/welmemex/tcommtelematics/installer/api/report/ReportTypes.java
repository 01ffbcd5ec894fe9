/*
 * Numeric report type codes and the string resource ids of their labels; each STRING_ constant
 * gives the label for the code with the same suffix, e.g. STRING_IDLE for IDLE.
 */
package nl.welmemex.tcommtelematics.installer.api.report;

import nl.welmemex.tcommtelematics.installer.R;

public class ReportTypes {
    public static final int JOURNEY_TRIP = 1;
    public static final int TRIP = 2;
    public static final int TEMPERATURE_GRAPH = 3;
    public static final int SERVICE = 4;
    public static final int FUEL_TABLE = 5;
    public static final int FUEL_CHART = 6;
    public static final int CONNECTIONS = 7;
    public static final int IDLE = 8;
    /**
     * The codes run from 1 to 12 with no 9, so they cannot serve as a dense array index without a
     * gap.
     */
    public static final int HOUR_SENSORS = 10;
    public static final int FLEET_FUEL_READINGS = 11;
    public static final int ALARMS = 12;

    /**
     * These hold R.string ids, not text; resolve them through a Context or Resources before
     * display.
     */
    public static final int STRING_JOURNEY_TRIP = R.string.label_report_journey_trip;
    public static final int STRING_TRIP = R.string.label_report_trip;
    public static final int STRING_TEMPERATURE_GRAPH = R.string.label_report_temperature_graph;
    public static final int STRING_SERVICE = R.string.label_report_service;
    public static final int STRING_FUEL_TABLE = R.string.label_report_fuel_table;
    public static final int STRING_FUEL_CHART = R.string.label_report_fuel_chart;
    public static final int STRING_CONNECTIONS = R.string.label_report_connections;
    public static final int STRING_IDLE = R.string.label_report_idle;
    public static final int STRING_HOUR_SENSORS = R.string.label_report_hour_sensors;
    public static final int STRING_FLEET_FUEL_READINGS = R.string.label_report_fleet_fuel;
    public static final int STRING_ALARMS = R.string.label_report_alarms;
}
