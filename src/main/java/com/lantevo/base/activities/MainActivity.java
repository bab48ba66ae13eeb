/*
 * Main screen; it declares nothing, so all its behaviour comes from MetroActivity.
 */
package com.lantevo.base.activities;

public class MainActivity extends MetroActivity {
}
