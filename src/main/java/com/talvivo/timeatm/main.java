/*
 * Pays online players a configured sum on a fixed timer and lets them withdraw it through a block
 * structure of two stone plates, a wall sign and two stone buttons. Balances live only in
 * PlayerTable, one row per online player, created on join at zero and dropped on quit. Stepping on
 * a stone plate runs isATM, which records any matching structure in MainTable at stage 1. It then
 * runs isLoggedInTable, which moves a recorded row to stage 2 and shows the balance on its sign. A
 * button press on a stage 2 row deposits the balance through Vault and zeroes it, and scheduled
 * tasks clear each row 60 ticks later.
 */
package com.talvivo.timeatm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * TimeATM plugin.
 * Online players collect money over time and withdraw it at an ATM built from
 * stone plates, a wall sign and two stone buttons.
 */

public class main extends JavaPlugin implements Listener {
	static List<Map> MainTable = new ArrayList<Map>();
	/**
	 * One row per online player, with keys player and money; this is the only copy of each
	 * balance, so it starts from zero on every join.
	 */
	static List<Map> PlayerTable = new ArrayList<Map>();
	/**
	 * Next id for a MainTable row; it only grows, so ids stay distinct while the plugin runs.
	 */
	static int idCount = 0;
	
	//Plugin variables
	public static Economy econ = null;
	/**
	 * Resolved when the instance is built; setupConfig only checks whether the file exists.
	 */
	File configFile = new File(this.getDataFolder(), "config.yml");

	//==== Function: setupEconomy ====
	//This function is for setup up Vault dependency
	private boolean setupEconomy() {
	    // Returns false, which makes onEnable disable the plugin, when Vault is absent or no
	    // Economy provider is registered; on success econ is set for buttonAction.
	    if (getServer().getPluginManager().getPlugin("Vault") == null) {
	        return false;
	    }
	    RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
	    if (rsp == null) {
	        return false;
	    }
	    econ = rsp.getProvider();
	    return econ != null;
	}
	
	//This is a event function, to setup some necessary variables.
	public void onEnable() {
		//Registering this class as listener
		getServer().getPluginManager().registerEvents(this, this);
	    //Do config setup
	    setupConfig();
		// Listeners are already registered at this point; returning here also skips scheduling the
		// payout timer.
		if(!setupEconomy() ) {
	           getLogger().severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
	           getServer().getPluginManager().disablePlugin(this);
	           return;
	     }
		//=== Bukkit Runnable Task ===
		//This task timely add money to the player, and is configurable in the config.yml.
		new BukkitRunnable() {
			@Override
			public void run() {
				// Every add-money-time minutes, with the first run after one full interval, each
				// online player's balance grows by money-amount; with add-money-time 5 the period
				// is 5 * 60 * 20 = 6000 ticks. money-amount is read on every run, while the
				// interval is fixed when the timer is scheduled.
				for(Map row : PlayerTable) {
					int addToAmount = (int) row.get("money") + getConfig().getInt("money-amount");
					row.put("money", addToAmount);
				}
			}
			//60 * 20 converts minutes -> ticks
		}.runTaskTimer(this, Integer.toUnsignedLong(getConfig().getInt("add-money-time") * 60 * 20), Integer.toUnsignedLong(getConfig().getInt("add-money-time") * 60 * 20));
	}
	
	/**
	 * Creates the data folder and writes the bundled default config.yml only when none exists, so
	 * an existing file's values are kept.
	 */
	public void setupConfig() {
	    if (!getDataFolder().exists()) {
	        getDataFolder().mkdirs();
	    }
	    if (!configFile.exists()) {
	        this.getLogger().info("Config.yml not found, creating!");
	        saveDefaultConfig();
	        configFile = new File(this.getDataFolder(), "config.yml");
	    } else {
	        this.getLogger().info("Config.yml found, loading!");
	    }
	}
	
  
	//=== Event function: onCommand ===
	//Declaring how the plugin react to the commands the player input.
	//---
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Matches on cmd.getName(), the registered command name; returning false lets Bukkit show
		// the command's usage text.
		switch(cmd.getName()) {
			case "pltable":
				for(Map row : PlayerTable) {
					sender.sendMessage(row.get("player") + " " + Integer.toString((int) row.get("money")));
				}
				return true;
			// Prints every recorded ATM with its plate and button coordinates; the sign
			// coordinates and stage are not shown.
			case "tatable":
				for(Map row : MainTable) {
					sender.sendMessage("id: " + row.get("id"));
					sender.sendMessage("posx: " + row.get("posx").toString() + " posy: " + row.get("posy").toString() + " posz: " + row.get("posz").toString());
					sender.sendMessage("player name: " + row.get("player"));
					sender.sendMessage("bt1x: " + Double.toString((Double) row.get("bt1x")));
					sender.sendMessage("bt1y: " + Double.toString((Double) row.get("bt1y")));
					sender.sendMessage("bt1z: " + Double.toString((Double) row.get("bt1z")));
					sender.sendMessage("bt2x: " + Double.toString((Double) row.get("bt2x")));
					sender.sendMessage("bt2y: " + Double.toString((Double) row.get("bt2y")));
					sender.sendMessage("bt2z: " + Double.toString((Double) row.get("bt2z")));
				}
				return true;
			case "taaddtime":
				// Expects a player name and a whole number, as in "taaddtime <name> 50"; a leading
				// minus is accepted, so a negative amount lowers the balance.
				if(args.length != 2) {
					sender.sendMessage("[TimeATM] 參數過少/過多");
					return false;
				}
				if(!isInteger(args[1])) {
					sender.sendMessage("[TimeATM] 錯誤的參數型態");
					return false;
				}
				// Null when the named player is not online, and only online players have rows
				// anyway.
				Player target = this.getServer().getPlayer(args[0]);
				if(target == null) return false;
				for(Map row : PlayerTable) {
					// Adds to every row with that name; a player without a row is left unchanged.
					if(target.getName().equals(row.get("player")))
						row.put("money", (int) row.get("money") + Integer.parseInt(args[1]));
				}
				return true;
			case "atm":
				//This is a general message for the plugin
				sender.sendMessage("TimeATM is working!");
				return true;
		}
		return false;
	}
	/**
	 * Check if a String is a Integer
	 * 
	 * @param str The string to check
	 * @return is the String a Integer
	 */
	public static boolean isInteger(String str) {
	    return isInteger(str, 10);
	}

	/**
	 * Check if a String is a Integer
	 * 
	 * @param str The string to check
	 * @param radix The base to check it in
	 * @return is the String a Integer
	 */
	public static boolean isInteger(String str, int radix) {
	    // Accepts an optional leading minus followed only by digits of the radix: "-12" passes,
	    // while "-" and "" fail.
	    if(str.isEmpty()) return false;
	    for(int i = 0; i < str.length(); i++) {
	        if(i == 0 && str.charAt(i) == '-') {
	            if(str.length() == 1) return false;
	            else               continue;
	        }
	        if(Character.digit(str.charAt(i),radix) < 0) return false;
	    }
	    //Beyond an int's range is no Integer either
	    try {
	        // Digits alone can still exceed an int: "99999999999" has eleven valid digits but
	        // overflows, so parseInt's exception decides the final answer.
	        Integer.parseInt(str, radix);
	    } catch(NumberFormatException e) {
	        return false;
	    }
	    return true;
	}
	
	//---Function: Check a location is a ATM or not. -----
	public boolean  isATM(Location locationOfPlate, Player thePlayer) {
		// Tests four orientations around the stepped plate. For each orientation that matches, it
		// appends a stage 1 row to MainTable and schedules that row's removal, then returns
		// whether any orientation matched. All coordinates use the first loaded world, whatever
		// the plate's own world is.
		double dlax, dlay, dlaz;
		double dlbx, dlby, dlbz;
		double dlcx, dlcy, dlcz;
		double dldx, dldy, dldz;

		// Each row holds offsets from the stepped plate to: a second stone plate,
		// the wall sign and the two stone buttons.
		// This array is for checking all the rotations of the ATM plate
		double sideOfPlate[][] = { 
			{ 1, 0, 0, 2, 1, 0, 2, 1,-1, 2, 1, 1 } ,
			{-1, 0, 0,-2, 1, 0,-2, 1,-1,-2, 1, 1 } ,
			{ 0, 0, 1, 0, 1, 2,-1, 1, 2, 1, 1, 2 } ,
			{ 0, 0,-1, 0, 1,-2,-1, 1,-2, 1, 1,-2 }
		};
		boolean boolATM = false;
		//Check if the plate is actually a ATM
		for (int index = 0; index <= 3; index++) {
			//The checking position
			dlax = locationOfPlate.getX() + sideOfPlate[index][0];
			// With index 0 and the stepped plate at (10, 64, 5), the checked blocks are the second
			// plate at (11, 64, 5), the sign at (12, 65, 5) and the buttons at (12, 65, 4) and
			// (12, 65, 6).
			dlay = locationOfPlate.getY() + sideOfPlate[index][1];
			dlaz = locationOfPlate.getZ() + sideOfPlate[index][2];
			
			dlbx = locationOfPlate.getX() + sideOfPlate[index][3];
			dlby = locationOfPlate.getY() + sideOfPlate[index][4];
			dlbz = locationOfPlate.getZ() + sideOfPlate[index][5];
			
			dlcx = locationOfPlate.getX() + sideOfPlate[index][6];
			dlcy = locationOfPlate.getY() + sideOfPlate[index][7];
			dlcz = locationOfPlate.getZ() + sideOfPlate[index][8];
			
			dldx = locationOfPlate.getX() + sideOfPlate[index][9];
			dldy = locationOfPlate.getY() + sideOfPlate[index][10];
			dldz = locationOfPlate.getZ() + sideOfPlate[index][11];
			
			//Creating locations for block check
			Location la = new Location(Bukkit.getWorlds().get(0), dlax, dlay, dlaz);
			Location lb = new Location(Bukkit.getWorlds().get(0), dlbx, dlby, dlbz);
			Location lc = new Location(Bukkit.getWorlds().get(0), dlcx, dlcy, dlcz);
			Location ld = new Location(Bukkit.getWorlds().get(0), dldx, dldy, dldz);
			// All four blocks must match; several orientations can match at once, and each one
			// adds its own row.
			if(la.getBlock().getType() == Material.STONE_PLATE 
					&& lb.getBlock().getType() == Material.WALL_SIGN
					&& lc.getBlock().getType() == Material.STONE_BUTTON
					&& ld.getBlock().getType() == Material.STONE_BUTTON) {
				boolATM = true;
				// Captured before idCount++ so the delayed task below can find this row by the id
				// it was stored with.
				int theID = idCount;
				//Append the new row to MainTable.
				Map<String, Object> newRow = new ConcurrentHashMap<String, Object>();
				newRow.put("id", idCount++);
				newRow.put("posx", dlax);
				newRow.put("posy", dlay);
				newRow.put("posz", dlaz);
				newRow.put("player", thePlayer.getName());
				newRow.put("stage", 1);
				newRow.put("bt1x", dlcx);
				newRow.put("bt1y", dlcy);
				newRow.put("bt1z", dlcz);
				newRow.put("bt2x", dldx);
				newRow.put("bt2y", dldy);
				newRow.put("bt2z", dldz);
				newRow.put("snx", dlbx);
				newRow.put("sny", dlby);
				newRow.put("snz", dlbz);
				MainTable.add(newRow);
				//Timeserve
				new BukkitRunnable() {
				    @Override
				    public void run() {
				    	// Sixty ticks later this removes the row if it is still stage 1; a row
				    	// that isLoggedInTable has moved to stage 2 is left for that method's own
				    	// task.
				    	for(Map row: MainTable) {
				    		if((int) row.get("id") == theID && (int) row.get("stage") == 1) {
				    			// Breaking right after remove ends the loop before the modified
				    			// list is iterated again.
				    			MainTable.remove(row);
				    			break;
				    		}
				    	}
				    }
				}.runTaskLater(this, 60);
			}
		}
		//END of for:ATM plate checking
		
		return boolATM;
		//END of isATM()
	}
	
	//----- this function load the player slots while walking on the plate-----
	public boolean isLoggedInTable(Location locationOfPlate, Player thePlayer) {
		//exact location of the plate
		double dlax = locationOfPlate.getX();
		// Matches the stepped plate against each row's posx/posy/posz, which hold the second
		// plate's position. For example, after a row records posx 11, stepping on (11, 64, 5)
		// matches it. Only the first matching row is handled, and the method returns true in every
		// case.
		double dlay = locationOfPlate.getY();
		double dlaz = locationOfPlate.getZ();
		for(Map row: MainTable) {
			// Exact double comparison works because both sides come from block locations with
			// whole-number coordinates.
			if((double) row.get("posx") == dlax && (double) row.get("posy") == dlay && (double) row.get("posz") == dlaz) {
				double sx = (double) row.get("snx");
				double sy = (double) row.get("sny");
				double sz = (double) row.get("snz");
				// The sign is written only when the player has a PlayerTable row; the row still
				// moves to stage 2 otherwise.
				for(Map row_between : PlayerTable) {
					if(thePlayer.getName().equals(row_between.get("player"))) {
						int money = (int) row_between.get("money");
						//Creating location of the sign
						Location signLocation = new Location(this.getServer().getWorlds().get(0), sx, sy, sz);
						//Get the sign block location
						Block signBlock = signLocation.getBlock();
						//Castt the block to the block sign
						Sign sign = ((Sign) signBlock.getState());
						//Changing the text
						String line1 = getConfig().getString("atm-text-line-1").replaceAll("\\{PLAYER_NAME\\}", thePlayer.getName()).replaceAll("\\{MONEY_AMOUNT\\}",
								String.valueOf(money));
						// Each configured line has {PLAYER_NAME} and {MONEY_AMOUNT} replaced, so a
						// line "{MONEY_AMOUNT} coins" with a balance of 40 shows "40 coins".
						String line2 = getConfig().getString("atm-text-line-2").replaceAll("\\{PLAYER_NAME\\}", thePlayer.getName()).replaceAll("\\{MONEY_AMOUNT\\}",
								String.valueOf(money));
						String line3 = getConfig().getString("atm-text-line-3").replaceAll("\\{PLAYER_NAME\\}", thePlayer.getName()).replaceAll("\\{MONEY_AMOUNT\\}",
								String.valueOf(money));
						String line4 = getConfig().getString("atm-text-line-4").replaceAll("\\{PLAYER_NAME\\}", thePlayer.getName()).replaceAll("\\{MONEY_AMOUNT\\}",
								String.valueOf(money));
						sign.setLine(0, line1);
						sign.setLine(1, line2);
						sign.setLine(2, line3);
						sign.setLine(3, line4);
						// update() writes the lines back to the block; without it, setLine only
						// changes the snapshot taken by getState().
						sign.update();
					}
				}
				//set the stage to be waiting for button press
				row.put("stage", 2);
				//=========Timeserve runnable================
				Object theID = row.get("id");
				// Sixty ticks later this resets the sign to a fixed idle text and drops the row,
				// so a button press only pays out within that window.
				new BukkitRunnable() {
				    @Override
				    public void run() {
				    	for(Map row : MainTable) {
						    // Matches by id alone, whatever the row's stage.
						    if((int) row.get("id") == (int) theID ) {
						    	//=== setting up sign status ===
						    	double sx = (double) row.get("snx");
						    	double sy = (double) row.get("sny");
						    	double sz = (double) row.get("snz");
						    	//Creating location of the sign
						    	Location signLocation = new Location(getServer().getWorlds().get(0), sx, sy, sz);
						    	//Get the sign block location
						    	Block signBlock = signLocation.getBlock();
						    	//Castt the block to the block sign
						    	Sign sign = ((Sign) signBlock.getState());
						    	//Changing the text
						    	sign.setLine(0, ChatColor.BLUE + "- TimeATM -");
						    	sign.setLine(1, "");
						    	sign.setLine(2, ChatColor.BLUE + "idle");
						    	sign.setLine(3, "");
						    	sign.update();
						    	//Remove the row from the MainTable
						    	MainTable.remove(row);
						    	break;
						    }
						}
				    }
				}.runTaskLater(this, 60);
				//=========END of timeserve runnable============
				return true;
			}
		}
		//END of isLoggedInTable
		return true;
	}
	
	/**
	 * Pays out when the pressed button is either button of a stage 2 row and that row's recorded
	 * player is the presser; stage 1 rows and other players' rows are skipped.
	 */
	public void buttonAction(Location locationOfButton, Player thePlayer) {
		double btx, bty, btz;
		btx = locationOfButton.getX();
		bty = locationOfButton.getY();
		btz = locationOfButton.getZ();
		for(Map row: MainTable) {
			if((int) row.get("stage") != 2) continue;
			if(((double) row.get("bt1x") == btx && (double) row.get("bt1y") == bty && (double) row.get("bt1z") == btz ) 
					|| ((double) row.get("bt2x") == btx && (double) row.get("bt2y") == bty && (double) row.get("bt2z") == btz )) {
				// getPlayer looks up the online player by the stored name; the reference
				// comparison passes only for the same player object.
				if(this.getServer().getPlayer(row.get("player").toString()) == thePlayer) {
					//Get the money of a player's data and depositing.
					for(Map row_between : PlayerTable) {
						if(thePlayer.getName().equals(row_between.get("player"))) {
							// The whole balance is deposited and then zeroed below, so a second
							// press within the window deposits 0.
							int money = (int) row_between.get("money");
							//Depositing money
							econ.depositPlayer(thePlayer, money);
							//Showing message about succeedence
							List<String> text = getConfig().getStringList("get-money-message");
							for(String message : text) {
								// Each line of get-money-message is sent with
								// {MONEY_AMOUNT_SUCCESS} replaced by the amount paid.
								thePlayer.sendMessage(message.replaceAll("\\{MONEY_AMOUNT_SUCCESS\\}", String.valueOf(money)));
							}
							//Updating the sign
							double sx = (double) row.get("snx");
					    	double sy = (double) row.get("sny");
					    	double sz = (double) row.get("snz");
					    	//Creating location of the sign
					    	Location signLocation = new Location(this.getServer().getWorlds().get(0), sx, sy, sz);
					    	//Get the sign block location
					    	Block signBlock = signLocation.getBlock();
					    	//Castt the block to the block sign
					    	Sign sign = ((Sign) signBlock.getState());
					    	//Changing the text
					    	String text1 = getConfig().getString("atm-text-idle-1");
					    	// The idle text comes from config here, whereas the timed reset in
					    	// isLoggedInTable writes a fixed blue text.
					    	String text2 = getConfig().getString("atm-text-idle-2");
					    	sign.setLine(0, text1);
					    	sign.setLine(1, "");
					    	sign.setLine(2, text2);
					    	sign.setLine(3, "");
					    	sign.update();
					    	//Setting amount of the player to zero
					    	row_between.put("money", 0);
						}
					}
				}
			}
		}

	}

	//==== Event function: JoinListener ====
	//This function is for loading player data to PlayerTable.
	//---
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
	    // Every join starts a fresh zero balance, so a player who quits and rejoins loses what was
	    // collected.
	    String playerName = event.getPlayer().getName();
	    Map<String, Object> newRow = new ConcurrentHashMap<String, Object>();
	    newRow.put("player", playerName);
	    newRow.put("money", 0);
	    PlayerTable.add(newRow);
	}
	
	//==== QuitListener ====
	//This piece of code removes the player data when player leaves the server.
	//---
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Removes only the first row with this name; break stops the loop right after the list is
		// modified.
		String playerName = event.getPlayer().getName();
		//Checking if player is actually in the player table.
		for(Map row : PlayerTable) {
			//Removing player if find one.
			if(row.get("player").toString().equals(playerName)) {
				PlayerTable.remove(row);
				break;
			}	
		}
	}
	
	
	//=== Event function: PlayerInteract ===
	//Checks if a player steps on a plate or presses a button of an ATM.
	@EventHandler
	public void PlayerInteract(PlayerInteractEvent event) {
		// Cancelled interactions never reach the ATM logic.
		if (event.isCancelled()) return;
		// PHYSICAL covers stepping on a plate; the clicked block is the plate itself.
		if(event.getAction() == Action.PHYSICAL) {
			Player laPlayer = event.getPlayer();
			Block Plate = event.getClickedBlock();
			if(Plate.getType() == Material.STONE_PLATE) {
				Location locationOfPlate = Plate.getLocation();
				// isATM runs first, so a structure found on this step is recorded before
				// isLoggedInTable searches MainTable.
				this.isATM(locationOfPlate, laPlayer);
				this.isLoggedInTable(locationOfPlate, laPlayer);
			}
				
		}
		// Right-clicks on stone buttons go to buttonAction, which does its own matching against
		// MainTable.
		if(event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Player laPlayer = event.getPlayer();
			Block Button = event.getClickedBlock();
			if(Button.getType() == Material.STONE_BUTTON) {
				Location locationOfButton = Button.getLocation();
				this.buttonAction(locationOfButton, laPlayer);
			}
		}
	}
	
	
}
