package com.tordara.analytics;

/**
 * The files of one batch of pending device events and their joined data.
 */
class DeviceEventData extends AdEventData {
}
