package jp.daldabex;

/**
 * Request codes of the game-services screens; ActivityGroupActivity.onActivityResult treats
 * RC_ACHIEVEMENT_UI and RC_LEADER_BOARD as their results.
 */
public class GooglePlayGame {
	public static final int RC_ACHIEVEMENT_UI = 10003;
	public static final int RC_LEADER_BOARD = 10004;
	public static final int RC_LEADER_BOARDS = 10004;
}
