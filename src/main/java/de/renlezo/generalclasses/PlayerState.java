/*
 * Three playback states that SoundPlayer stores and reports through getState.
 */
package de.renlezo.generalclasses;

public enum PlayerState
{
    PLAYING, PAUSED, STOPPED;
}
