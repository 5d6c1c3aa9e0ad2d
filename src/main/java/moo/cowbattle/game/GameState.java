/*
 * Phases a game passes through from joining to ending.
 */
package moo.cowbattle.game;

public enum GameState {
	
	LOBBY, PREGAME, GAME, RESTART;

}
