/*
 * Player screen; it declares nothing and inherits everything from MetroActivity.
 */
package com.lantevo.base.activities;

public class PlayerActivity extends MetroActivity {
}
