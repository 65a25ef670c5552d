/*
 * Two directions in which PlayList.moveSongs shifts the selected songs.
 */
package de.renlezo.injuk.logic;

public enum MoveDirection {
	UP, DOWN
}
