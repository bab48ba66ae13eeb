/*
 * Video screen; it declares nothing and inherits everything from MetroActivity.
 */
package com.lantevo.base.activities;

public class VideoActivity extends MetroActivity {
}
