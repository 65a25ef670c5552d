package de.vdheide.mp3;

/**
 * Part of the de.vdheide.mp3 stand-in: a tag field that cannot be read. mp3agic refuses damaged
 * tags when the file is opened, so the stand-in's fields never throw it.
 */
public class FrameDamagedException extends Exception {
}
