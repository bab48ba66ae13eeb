/*
 * Offline screen; it declares nothing and inherits everything from MetroActivity.
 */
package com.lantevo.base.activities;

public class OfflineActivity extends MetroActivity {
}
