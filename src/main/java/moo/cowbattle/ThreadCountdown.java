/*
 * Runs one arena's lobby countdown and owns the sidebar scoreboard its players see. The
 * constructor registers the instance in GameHandler.cds and builds the "Waiting for players"
 * board. startCd schedules a one-second task that pushes that board to the players, counts down
 * and calls GameHandler.startGame at zero, and resetScoreboard rewrites the board for the next
 * round.
 */
package moo.cowbattle;

import moo.cowbattle.game.CBGame;
import moo.cowbattle.game.GameHandler;
import moo.cowbattle.game.GameState;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ThreadCountdown {
	private CBGame game;
	public ThreadCountdown(CBGame g) {
		setGame(g);
		GameHandler.cds.add(this);
		setUpScoreboard();
	}
	
	public boolean hasStarted=false;
	public BukkitRunnable run;
	private Scoreboard board;
	public void setUpScoreboard() {
		Scoreboard b = Bukkit.getScoreboardManager().getNewScoreboard();
		Objective sidebar = b.registerNewObjective("CBScore", "dummy");
		sidebar.setDisplaySlot(DisplaySlot.SIDEBAR);
		sidebar.setDisplayName(ChatColor.BOLD+"Waiting for players");
		// Two resets versus one make the two blank lines distinct strings, since sidebar entries
		// are keyed by their text; scores 21 to 19 order the lines from the top down.
		sidebar.getScore(ChatColor.RESET+""+ChatColor.RESET).setScore(21);
		sidebar.getScore(ChatColor.GOLD+""+ChatColor.BOLD+"Players").setScore(20);
		
		sidebar.getScore(ChatColor.RESET+"").setScore(19);
		setScoreboard(b);
	}
	
	public void startCd() {
		hasStarted=true;
		Scoreboard b = getScoreboard();
		Objective sidebar = b.getObjective(DisplaySlot.SIDEBAR);
		
		// Trace: the first run shows "Starting in 59 seconds" and leaves 59; chat messages go out
		// at 50, 40, 30, 20, 10 and 0; the 60th run reaches 0 and starts the game.
		run = new BukkitRunnable() {
			int countdown = 60;
			@Override
			public void run() {
				
				// Repeated on each run so players who join after startCd also get the board.
				for(Player p:game.getPlayers()) {
					p.setScoreboard(b);
				}
				game.setState(GameState.LOBBY);
				sidebar.setDisplayName(ChatColor.BOLD + "Starting in " + (countdown - 1) + " seconds");
				countdown--;
				
				if (countdown % 10 == 0) {
					for (Player pla : game.getPlayers()) {
						pla.sendMessage("Game starting in " + countdown + " seconds!");
					}
				}
				
				if (countdown <= 0) {
					sidebar.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "PreGame");
					// Start pre-game phase
					Bukkit.getLogger().info("CIAO");
					
					// If cancel throws, the run returns and startGame is not called.
					try {
						this.cancel();
					}catch(Exception e) {
						return;
					}
					

					GameHandler.startGame(game);
				}
				
			}
		};
		
		run.runTaskTimer(CowBattle.getInstance(), 0l, 20l);
	}

	public Scoreboard getScoreboard() {
		// The fallback board is not stored and has no sidebar objective.
		if(board == null) {
			return Bukkit.getScoreboardManager().getNewScoreboard();
		}
		return board;
	}

	public void setScoreboard(Scoreboard b) {
		this.board = b;
	}

	public CBGame getGame() {
		return game;
	}

	public void setGame(CBGame game) {
		this.game = game;
	}

	public void resetScoreboard(Player winner) {
		
		Scoreboard b = getScoreboard();
		Objective sidebar = b.getObjective(DisplaySlot.SIDEBAR);
		sidebar.setDisplayName(ChatColor.BOLD+"Waiting for players");
		sidebar.getScore(ChatColor.RESET+""+ChatColor.RESET).setScore(21);
		sidebar.getScore(ChatColor.GOLD+""+ChatColor.BOLD+"Players").setScore(20);
		sidebar.getScore(ChatColor.RESET+"").setScore(19);
		b.resetScores(winner);
		sidebar.getScore(getGame().getPlayers().size()+" In Queue").setScore(18);
		setScoreboard(b);
	}
}
