/*
 * A match-three card puzzle for a slide host: a size-by-size grid of Card objects is built by
 * generatePuzzle, and a drag in onPressed, onMoved and onReleased swaps the types of two adjacent
 * cards. timeElapsed runs a step machine on the GameThread tick. It scores runs with findCards and
 * refills removed cells through addCards and newCard. It then animates the slide and loops back
 * until no match remains, and finally checks for a dead board with checkDeath. init must run
 * first, because uid prefixes every card uid and every Properties key that load and save use.
 * start registers the tick listener, and kill stops it.
 */
package plugin;

import evletec.basic.GameThread;
import evletec.basic.GameThreadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import plugin.defaultplugin.Card;

import melrotro.PluginInterface;
import melrotro.SlideObject;
import melrotro.SlideSelection;

public class DefaultPlugin implements PluginInterface, GameThreadListener{

	private String title;
	private String uid;
	private int    width;
	private int    height;
        /**
         * The selection restored by load is matched by uid among the loaded selections.
         */
        private SlideSelection currentSelection;
	private ArrayList<SlideSelection> selections;
        /**
         * Maps a list name to its objects; the board lives under "cards", and that entry is
         * replaced whenever cards is rebuilt by generatePuzzle or by step 2.
         */
        private HashMap<String, ArrayList<SlideObject>> slideObjectMaps;

	// ////////////
	// Own Stuff //
	// ----------//
	private Random random;
	/**
	 * 0 means unseeded; generatePuzzle builds a new Random from a nonzero seed each time, so every
	 * board generated with that seed comes out the same.
	 */
	private int seed;
	private boolean pressed = false;
	private boolean gamestop = false;
	private boolean gameStarted = false;
	private boolean winLoose = false;

	private int size = 5;
	private int sizeX = 5;
	private int sizeY = 5;
	private ArrayList<SlideObject> cards;
	/**
	 * Feeds newCard's refill types; random, by contrast, is used only by generatePuzzle.
	 */
	private Random rnd;
	private Card selectedCard = null;
	private Card selectedCard2 = null;
	private int clicks = 0;
	private int maxClicks = 1000;
	/**
	 * Tick state: 0 idle and accepting swaps, 1 match check, 2 refill, 3 slide animation, 5
	 * dead-board check; onReleased moves 0 to 1.
	 */
	private int step;
	private boolean cheat = false;
	/**
	 * Frame counter for step 3, reset to 0 after the snap.
	 */
	private int ani = 0;
	private boolean gameStop = false;
	private int points = 0;
	/**
	 * Result of the last step 5 check; while true, releasing the type 100 card rebuilds the board.
	 */
	private boolean checkDeath = false;
	/**
	 * Type pair left by a block in findCards; newCard hands it to the next refilled card and then
	 * drops it.
	 */
	private Card specialCard = null;

	/**
	 * Grid cell position is anchor + index*(size + inset), so by default index 3 lies at x = 10 +
	 * 3*61 = 193.
	 */
	private int insetY		= 6;
	private int insetX		= 6;
	private int anchorY		= 30;
	private int anchorX		= 10;
	private int cardWidth	= 55;
	private int cardHeight	= 55;
	
	private int uidCounter = 0;
	/**
	 * Round length in milliseconds from startTime; 90000 is 90 seconds.
	 */
	private int timeMax = 90000;

	boolean running;
	private long time;
	private long oldTime;
	private long startTime;
	/**
	 * After start it holds this constant minus startTime; timeElapsed recomputes that difference
	 * to detect a changed startTime.
	 */
	private long saveTime = 100000000000000l;

	private int maxTypes = 9;

	/**
	 * Index in this list equals card type, so image 0 belongs to type 0.
	 */
	private ArrayList<String> randomCardImages;

	// ///////////////////////////////////////////////////////////////////////////
	// Methods for the GameThread //
	// --------------------------//

	public void start() {
		if (running)
			running = false;
		running = true;
		// Ticks at the same 20 that getFrequenceTime reports; time, oldTime and startTime begin
		// equal, so the backward-clock test passes at first.
		GameThread.addGameThreadListener(this, 20);
		startTime = System.currentTimeMillis();
		oldTime = startTime;
		time = startTime;
		saveTime -= startTime;
	}

	/**
	 * Called on each tick; does nothing unless running, advances the step machine by at most one
	 * state, then updates time and ends the round once timeMax has passed.
	 */
	public void timeElapsed(long t) {
		if (running) {
			int division = 0;
			switch (step) {
			case 0:
				
				break;
			case 1:
				// Counts matched pairs and marks their cards removeable; the count goes straight
				// into points.
				division = findCards(cards);
				System.out.println("marked = " + division);
				if (division > 0) {
					if(selectedCard != null && selectedCard2 != null) {
						selectedCard.setSelected(false);
						selectedCard2.setSelected(false);						
					}
					points += division;
					selectedCard = null;
					selectedCard2 = null;
					// Once the round is over, matches still score but the board is no longer
					// refilled.
					if (gameStop) {
						step = 0;
					} else {
						step = 2;
					}

				} else {
					// No match: undo the swap onReleased made. When step 1 is reached from the
					// step 3 snap, both selections are already null, so a cascade with no new
					// match skips the undo.
					if (selectedCard != null && selectedCard2 != null) {
						switchCards(selectedCard, selectedCard2);
					} 
					selectedCard = null;
					selectedCard2 = null;

					// Unmatched swaps, and cascades that have run out, both end in the dead-board
					// check.
					step = 5;
				}
				break;
			case 5:
				if (!gameStop) {
					checkDeath = checkDeath(cards);
					if(checkDeath) {
						// Marks a reset card at index (2,2), which needs size of at least 3;
						// onReleased rebuilds the board when that card is released.
						getCard(cards, 2, 2).setType(100);
					}
				}
				step = 0;
				break;
			case 2:
				// newCards starts null, so checkDeath is true and addCards runs at least once;
				// each try rebuilds from the current cards with new random types until the
				// refilled board has a possible move.
				ArrayList<SlideObject> newCards = null;
				int i=0;
				while (checkDeath(newCards)) {
					System.out.println("tries: "+i);
					newCards = addCards(cards, direction);
					i++;
				}
				cards = newCards;
				// Keeps the map entry pointing at the new list, so hosts that read
				// getSlideObjects("cards") see the refill.
				slideObjectMaps.put("cards", cards);
				// A special type left unused by the refill is discarded.
				specialCard = null;
				
				step = 3;
				break;
			case 3:
				// Moves happen for ani values 1 through 11; on the 11th, the snap below also runs.
				ani++;

				for (SlideObject so : cards) {
					Card c = (Card) so;
					// Only cards shifted or created by addCards are moveable; each tick passes
					// moveBy the anchor offset by 5 px along direction.
					if (c.isMoveable()) {
						switch (direction) {
						case 1:
							c.moveBy(c.getAnchorX(), c.getAnchorY()+5);
							break;
						case 2:
							c.moveBy(c.getAnchorX()+5, c.getAnchorY());
							break;
						case 3:
							c.moveBy(c.getAnchorX(), c.getAnchorY()-5);
							break;
						case 4:
							c.moveBy(c.getAnchorX()-5, c.getAnchorY());
							break;
						}
					}
				}
				if (ani > 10) {
					ani = 0;
					for (SlideObject so : cards) {
						Card c = (Card) so;
						c.setMoveable(false);
						c.setSelected(false);
						// Clearing removeable here lets the next findCards judge the board afresh.
						c.setRemoveable(false);
						// Snaps cards to their grid index in the board's layout, as generatePuzzle
						// places them. Index 2 gives 10+2*61 = 132 with the default layout.
						c.setBounds(anchorX + c.getIndexX() * (cardWidth + insetX),
								anchorY + c.getIndexY() * (cardHeight + insetY), 55, 55, 6, 6);
					}
					// Returning to step 1 scores any new runs the falling cards made; the chain
					// ends when step 1 finds none.
					step = 1;
				}
				 
				break;
			}
			try {
				// The timer checks run only during a live round; moving backwards past oldTime or
				// startTime sets cheat.
				if (!gameStop) {
					if (gameStarted) {
						time = System.currentTimeMillis();
						if (time < oldTime || time < startTime
								|| 100000000000000l - startTime != saveTime) {
							cheat = true;
						}
						if (time > startTime + timeMax) {
							gameStop = true;
						}
					}
				}
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Besides deregistering, clearing running makes any tick that still arrives do nothing.
	 */
	public void kill() {
		this.running = false;
		GameThread.removeGameThreadListener(this);
	}

	public long getStartTime() {
		return startTime;
	}

	public long getTime() {
		return time;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Matches the interval passed to GameThread in start.
	 */
	public int getFrequenceTime() {
		return 20;
	}

	public boolean isRunning() {
		return running;
	}

	// ///////////////////////
	// Methods for Properties //
	// ----------------------//

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	/**
	 * Stored for getBounds and persisted; the grid layout uses setBounds instead.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	/**
	 * Stores the layout and repositions every card to its grid cell; a board must already exist,
	 * since the loop runs over cards.
	 */
	public void setBounds(int anchorX, int anchorY, int width, int height, int insetX, int insetY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.insetX = insetX;
		this.insetY = insetY;
		this.cardWidth = width;
		this.cardHeight = height;
		
		for (SlideObject so : cards) {
			Card c = (Card) so;
			c.setBounds(
				anchorX+c.getIndexX()*(cardWidth+insetX),
				anchorY+c.getIndexY()*(cardHeight+insetY), 
				cardWidth, 
				cardHeight, 
				insetX, 
				insetY);
		}
	}
	public int getAnchorX() {
		return anchorX;
	}
	public int getAnchorY() {
		return anchorY;
	}
	public int getCardWidth() {
		return cardWidth;
	}
	public int getCardHeight() {
		return cardHeight;
	}
	public int getInsetX() {
		return insetX;
	}
	public int getInsetY() {
		return insetY;
	}

	/**
	 * Restores everything save wrote under the "defaultPlugin_<uid>_" prefix; uid must already be
	 * set by init.
	 */
	public void load(Properties p) {
		title = p.getProperty("defaultPlugin_"+uid+"_title");

		System.out.println("DefaultPlugin.load->"+title);
		String cskey=null;
		if(p.containsKey("defaultPlugin_"+uid+"_currentSelection")){
			currentSelection = null;
			cskey = p.getProperty("defaultPlugin_"+uid+"_currentSelection");
		}
		// A missing or non-numeric seed gives an unseeded rnd; a seed of 0 or below leaves rnd as
		// it was.
		try {
			seed = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_seed"));
			if(seed > 0) {
				rnd = new Random(seed);
			}
		} catch(Exception ex) {
			rnd = new Random();
		}	
		// Every key from here on must be present and numeric; otherwise the parse exception
		// propagates to the caller.
		size = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_size"));
		sizeX = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_sizeX"));
		sizeY = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_sizeY"));
		clicks = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_clicks"));
		maxClicks = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_maxClicks"));
		points = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_points"));
		insetY = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_insetY"));
		insetX = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_insetX"));
		anchorY = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_anchorY"));
		anchorX = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_anchorX"));	
		cardWidth = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_cardWidth"));
		cardHeight = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_cardHeight"));
		
		width = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_width"));
		height = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_height"));
		uidCounter = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_uidCounter"));
		timeMax = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_timeMax"));
		maxTypes = Integer.parseInt(p.getProperty("defaultPlugin_" + uid + "_maxTypes"));
		
		saveTime = Long.parseLong(p.getProperty("defaultPlugin_" + uid + "_saveTime"));
		oldTime = Long.parseLong(p.getProperty("defaultPlugin_" + uid + "_oldTime"));
		time = Long.parseLong(p.getProperty("defaultPlugin_" + uid + "_time"));
		startTime = Long.parseLong(p.getProperty("defaultPlugin_" + uid + "_startTime"));
		
		// Each listed selection reads its own keys from the same Properties; empty entries are
		// skipped.
		String[] str = p.getProperty("defaultPlugin_"+uid+"_selections").split(",");
		selections = new ArrayList<SlideSelection>();
		for(int i=0;i<str.length;i++){
			if(!str[i].trim().equals("")){
				SlideSelection sel = new SlideSelection(str[i]);
				sel.load(p);
				selections.add( sel );
				if(cskey!=null&&str[i].equals(cskey)){
					currentSelection = sel;
				}
			}
		}
		
		// Filenames must not contain commas, since the list is split on them.
		str = p.getProperty("defaultPlugin_"+uid+"_randomCardImages").split(",");
		randomCardImages = new ArrayList<String>();
		for(int i=0;i<str.length;i++){
			if(!str[i].trim().equals("")){
				randomCardImages.add(str[i]);
			}
		}
		
		// Every listed object is rebuilt as a Card; cards is rebound only if a "cards" list
		// exists.
		slideObjectMaps = new HashMap<String,ArrayList<SlideObject>>();		
		str = p.getProperty("defaultPlugin_"+uid+"_slideObjectMaps").split(",");
		for(int i=0;i<str.length;i++){			
			if(!str[i].trim().equals("")){
				String[] _str = p.getProperty("defaultPlugin_"+uid+"_slideObjectList_"+str[i]).split(",");
				ArrayList<SlideObject> list = new ArrayList<SlideObject>();
				for(int j=0;j<_str.length;j++){
					if(!_str[j].trim().equals("")){
						SlideObject so = new Card(_str[j]);
						so.load(p);
						list.add( so );
					}	
				}
				slideObjectMaps.put(str[i], list);
				if (str[i].equals("cards")) {
					cards = slideObjectMaps.get("cards");
				}
			}
		}
	}

	/**
	 * Writes the keys load reads, then lets each selection and list object append its own entries
	 * to the same Properties.
	 */
	public Properties save(Properties p) {
		p.setProperty("defaultPlugin_"+uid+"_title","" + title);
		
		if(this.currentSelection!=null){
			p.setProperty("defaultPlugin_"+uid+"_currentSelection",""+this.currentSelection.getUid());
		}

		p.setProperty("defaultPlugin_" + uid + "_seed", "" + seed);
		p.setProperty("defaultPlugin_" + uid + "_size", "" + size);
		p.setProperty("defaultPlugin_" + uid + "_sizeX", "" + sizeX);
		p.setProperty("defaultPlugin_" + uid + "_sizeY", "" + sizeY);
		p.setProperty("defaultPlugin_" + uid + "_clicks", "" + clicks);
		p.setProperty("defaultPlugin_" + uid + "_maxClicks", "" + maxClicks);
		p.setProperty("defaultPlugin_" + uid + "_points", "" + points);
		p.setProperty("defaultPlugin_" + uid + "_insetY", "" + insetY);
		p.setProperty("defaultPlugin_" + uid + "_insetX", "" + insetX);
		p.setProperty("defaultPlugin_" + uid + "_anchorY", "" + anchorY);
		p.setProperty("defaultPlugin_" + uid + "_anchorX", "" + anchorX);
		p.setProperty("defaultPlugin_" + uid + "_cardWidth", "" + cardWidth);
		p.setProperty("defaultPlugin_" + uid + "_cardHeight", "" + cardHeight);
		
		p.setProperty("defaultPlugin_" + uid + "_width", "" + width);
		p.setProperty("defaultPlugin_" + uid + "_height", "" + height);
		p.setProperty("defaultPlugin_" + uid + "_uidCounter", "" + uidCounter);
		p.setProperty("defaultPlugin_" + uid + "_timeMax", "" + timeMax);
		p.setProperty("defaultPlugin_" + uid + "_maxTypes", "" + maxTypes);
		
		p.setProperty("defaultPlugin_" + uid + "_saveTime", "" + saveTime);
		p.setProperty("defaultPlugin_" + uid + "_oldTime", "" + oldTime);
		p.setProperty("defaultPlugin_" + uid + "_time", "" + time);
		p.setProperty("defaultPlugin_" + uid + "_startTime", "" + startTime);
		
		String s = "";
                for(int i=0;i<selections.size();i++){
                    if( i>0 )s += ",";
                    s += selections.get(i).getUid();
                    p = selections.get(i).save(p);
                }
                p.setProperty("defaultPlugin_"+uid+"_selections", s );
		
		s = "";
		if (this.randomCardImages != null) {
			for (int i = 0; i < this.randomCardImages.size(); i++) {
				if (i > 0) {
					s += ",";
				}
				s += this.randomCardImages.get(i);
			}
		}
		p.setProperty("defaultPlugin_" + uid + "_randomCardImages", s );
		String _s = "";
		// The key order follows the HashMap, but load does not depend on it.
		Set<String> set = slideObjectMaps.keySet();
		int j=0;
		for(String key : set ){		
			if(j>0) {
				_s += ",";
			}
			_s += key;
			j++;
			ArrayList<SlideObject> list = slideObjectMaps.get(key);
			s = "";
			for(int i=0;i<list.size();i++){
				if( i>0 )s += ",";
				s += list.get(i).getUid();
				p = list.get(i).save(p);
			}
			p.setProperty( "defaultPlugin_"+uid+"_slideObjectList_"+key, s );
		}
		p.setProperty( "defaultPlugin_"+uid+"_slideObjectMaps", _s );
		return p;
	}

	public void setSelections(ArrayList<SlideSelection> selections) {
		this.selections = selections;
	}

	public ArrayList<SlideSelection> getSelections() {
		return selections;
	}
	public SlideSelection getCurrentSelection() {
		return currentSelection;
	}

	public void setCurrentSelection(SlideSelection currentSelection) {
		this.currentSelection = currentSelection;
	}

	public HashMap<String, ArrayList<SlideObject>> getAllSlideObjects() {
		return slideObjectMaps;
	}
	
	public ArrayList<SlideObject> getSlideObjects(String key){
		return slideObjectMaps.get(key);
	}

	/**
	 * Pressing outside a live round starts a new board, unless the round has just timed out; that
	 * case waits for the release to reset gameStop.
	 */
	public void onPressed(int x, int y) {
		if (!pressed) {
			pressed = true;
		}
		if (gameStarted && (!gameStop)) {
			if(selectedCard == null) {
				// There is no break, so when several cards are hit, the last one in the list
				// becomes the selection.
				for(SlideObject c : cards){
					if( c.isHit(x, y) ){
						selectedCard = (Card)c;
						selectedCard.setSelected(true);
					}
				}
			}
		} else {			
			if(!gameStop) {
				generatePuzzle();
				gameStarted = true;
				start();
			}			
		}
	}

	/**
	 * Set from isNeighbor on release; addCards and the step 3 animation act on 1 through 4.
	 */
	int direction = -1;

	/**
	 * Ends a drag. The selected card is swapped with the unselected neighbour its center was
	 * dropped on, and step 1 judges the swap.
	 */
	public void onReleased(int x, int y) {

		if (pressed) {
			if (gameStarted && (!gameStop)) {
				// Swaps are accepted only while the step machine is idle.
				if (selectedCard != null && step == 0) {
					direction = 0;
					selectedCard2 = null;
					if (checkDeath && selectedCard.getType() == 100) {
						generatePuzzle();
						gameStarted = true;
						return;
					}
					for(SlideObject so : cards){
						Card c = (Card) so;
						if (!c.isSelected()) {
							int d = c.isNeighbor(selectedCard);		
							// The drop target must contain the dragged card's center, and
							// isNeighbor must report between 1 and 6.
							if(c.isHit(selectedCard.getCenter()[0], selectedCard.getCenter()[1])&& d > 0 && d < 7) {
								direction = d;
								selectedCard2= c;					
							}
						}
					}

					// Types and images are exchanged at once, and the dragged card returns to its
					// old anchor; step 1 swaps back if no run results.
					if (selectedCard2 != null) {
						int type = selectedCard.getType();
						selectedCard.setType(selectedCard2.getType());
						selectedCard.setAnchorX(selectedCard.getOldAnchorX());
						selectedCard.setAnchorY(selectedCard.getOldAnchorY());
						selectedCard2.setType(type);
						selectedCard.setImageRef(typeImage(selectedCard.getType()));
						selectedCard2.setImageRef(typeImage(type));
						step= 1;										
					} else {
						// No valid target: the card returns to its old anchor and is deselected.
						selectedCard.setAnchorX(selectedCard.getOldAnchorX());
						selectedCard.setAnchorY(selectedCard.getOldAnchorY());
						
						selectedCard.setSelected(false);						
						selectedCard = null;
					}
				}
			} else {
				// After a timed-out round, the first release clears both flags, so the next press
				// builds a new board.
				gameStarted = false;
				gameStop = false;
			}
			pressed = false;            
		}
	}
	
	/**
	 * While a card is held, it follows the pointer through moveBy.
	 */
	public void onMoved(int x, int y) {
		if (gameStarted) {
			if(selectedCard != null){
				selectedCard.moveBy(x, y);
			}
		}
	}

	/**
	 * Gives the plugin its uid and empty collections; cards stays null until generatePuzzle or
	 * load.
	 */
	public void init(String uid) {
		this.uid = uid;
		rnd = new Random();
		gameStarted = false;
		gameStop = false;
		points = 0;
		slideObjectMaps = new HashMap<String, ArrayList<SlideObject>>();
		selections = new ArrayList<SlideSelection>();
		randomCardImages = new ArrayList<String>();
	}

	/**
	 * Builds a new board, repeating until it has no matches yet
	 * and at least one possible move.
	 */
	public void generatePuzzle() {
		gameStarted = false;
		gamestop = false;
		winLoose = false;
		// Rebuilt from seed on every call, so initRandom's generator is replaced here.
		random = (seed == 0 ) ? new Random() : new Random(seed);
		selectedCard = null;
		selectedCard2= null;
		step = 0;
		cards = null;
		// checkDeath(null) is true, so findCards is never called on the initial null board; the
		// loop keeps a board with no runs and at least one possible move.
		while (checkDeath(cards) || findCards(cards) > 0) {
			
			
			cards = new ArrayList<SlideObject>();
			uidCounter = 0;
			int oldType		= -1;
			int lineType	= -1;
			int type		= -1;
			for (int j = 0; j < size; j++) {
				for (int i = 0; i < size; i++) {
					if (j > 0) {
						// lineType is the type of the card above in the same column, at index (i,
						// j-1).
						lineType = ((Card) cards.get(i + (j - 1) * size)).getType();
					}
					if (i == 0) {
						oldType = -1;
					}
					uidCounter++;
					Card card = new Card(uid + "_" + uidCounter);
					// Rerolls until the type differs from its left and upper neighbours, which
					// needs maxTypes of at least 3. Type carries over from the previous card, so
					// for i > 0 the loop always rolls.
					while (type == oldType || type == lineType) {
						type = Math.abs(random.nextInt() % maxTypes);
					}
					oldType = type;
					card.setType(type);
					card.setImageRef(typeImage(type));
					card.setIndexX(i);
					card.setIndexY(j);
					
					
					card.setBounds(
						anchorX+i*(cardWidth+insetX), 
						anchorY+j*(cardHeight+insetY), 
						55, 
						55, 
						6, 
						6
					);					
					cards.add(card);
				}//for
			}//for
		}
		// Publishes the board for the host and hands it back to the running round.
		slideObjectMaps.put("cards", cards);
		gameStarted = true;
	}

	/**
	 * Returns true when no single swap can lead to a match
	 * (also for a missing or empty board).
	 */
	public boolean checkDeath(ArrayList<SlideObject> cards) {
		// Any equal pair of types, whether diagonal or two apart in a row or column, counts as a
		// possible move; for example, equal types at (0,0) and (1,1) return false at once.
		if(cards == null || cards.size() == 0) {
			return true;
		}
		Card c0 = null;
		Card c1 = null;
		for(int i=0;i<size;i++) {
			for(int j=0;j<size;j++) {
				// The diagonal tests need both i+1 and j+1 inside the grid.
				if(i < size -1 && j < size-1) {
					c0 = getCard(cards,i,j);
					c1 = getCard(cards,i+1,j+1);
					System.out.println(""+(c0!=null)+""+(c1!=null));
					if(c0.getType() == c1.getType()) {
						return false;
					}
					c0 = getCard(cards,i+1,j);
					c1 = getCard(cards,i,j+1);
					if(c0.getType() == c1.getType()) {
						return false;
					}
				}
				if(i < size -2) {
					c0 = getCard(cards,i,j);
					c1 = getCard(cards,i+2,j);
					if(c0.getType() == c1.getType()) {
						return false;
					}
				}
				if(j < size -2) {
					c0 = getCard(cards,i,j);
					c1 = getCard(cards,i,j+2);
					if(c0.getType() == c1.getType()) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns the number of equal adjacent pairs, so a run of three counts 2. It also marks those
	 * cards removeable, adds bonus points, and may set specialCard.
	 */
	public int findCards(ArrayList<SlideObject> cards){
		int markedH = 0;
		int line = 0;
		int oldLine = 0;
		Card c1 = null;
		Card c0 = null;
		// The first pass walks each column i down j; the second walks each row j along i.
		for (int i = 0; i < size; i++) {
			line = 0;
			oldLine = 0;
			for(int j=1;j<size;j++) {
				c0 = getCard(cards,i,j);
				c1 = getCard(cards,i,j-1);
				if (c0.getType() == c1.getType()) {
					c0.setRemoveable(true);
					c1.setRemoveable(true);
					line++;
				} else {
					markedH += line;
					line = 0;
				}

				// line counts the pairs of the current run; a break adds them to the lane's count
				// and starts a new run. This branch runs only when the current step added one.
				if (line - oldLine > 0) {
					String value = "2";
					Card _c = null;
					switch (line) {
					// On a run's first pair, an equal pair beside it in column i-1 forms a 2x2
					// block worth 4 points and a level 4 special.
					case 1:
						System.out.println("line 1 h");
						if (i > 0 && j >0 ) {
							value = "4";
							Card _c0 = getCard(cards,i-1,j);
							Card _c1 = getCard(cards,i-1,j-1);
							if(c0.getType() == c1.getType() && _c0.getType() == _c1.getType()) {
								System.out.println("H 4.BLOCK");
								points += 4;
								if(specialCard == null || specialCard.getLevel()<4) {
									uidCounter++;
									specialCard = new Card(uid + "_" + uidCounter);
									specialCard.setType(c0.getType());
									specialCard.setType2(_c0.getType());
									specialCard.setLevel(4);
								}
							}
						}
						break;

					// A run reaching three scores 2 points; a three-run beside it in column i-1
					// adds 6 and upgrades the special to level 6. Two side-by-side columns of
					// three thus earn 4 + 2 + 6.
					case 2:
						value = "3";
						_c = getCard(cards,i,j-2);
						points += 2;
						System.out.println("line H 3");
						if (i > 0 && j >1 ) {
							value = "6";
							Card _c0 = getCard(cards,i-1,j);
							Card _c1 = getCard(cards,i-1,j-1);
							Card _c2 = getCard(cards,i-1,j-2);
							if(c0.getType() == c1.getType() && c0.getType() == (_c.getType()) && _c0.getType() == _c1.getType() && _c0.getType() == _c2.getType()) {
								points += 6;
								System.out.println("H 6.Block");
								if(specialCard == null || specialCard.getLevel() < 6) {
									uidCounter++;
									specialCard = new Card(uid + "_" + uidCounter);
									specialCard.setType(c0.getType());
									specialCard.setType2(_c0.getType());
									specialCard.setLevel(6);
								}
							}
						}
						break;

					}

				}
				oldLine = line;				
			}
			markedH += line;
		}

		// The same scan with axes swapped; the neighbour checked for blocks is row j-1.
		int markedV = 0;
		for (int j =0;j<size;j++) {
			line = 0;
			oldLine = 0;
			for(int i=1;i<size;i++) {
				c0 = getCard(cards,i,j);
				c1 = getCard(cards,i-1,j);

				if (c0.getType() == c1.getType()) {
					c0.setRemoveable(true);
					c1.setRemoveable(true);
					line++;
				} else {
					markedV += line;
					line = 0;
				}

				if (line - oldLine > 0) {
					String value = "2";
					Card _c = null;
					switch (line) {
					case 1:
						System.out.println("line 2 v");
						if (i > 0 && j>0 ) {
							value = "4";
							Card _c0 = getCard(cards,i,j-1);
							Card _c1 = getCard(cards,i-1,j-1);
							if(c0.getType() == c1.getType() && _c0.getType() == _c1.getType()) {
								System.out.println("V 4.BLOCK");
								points += 4;
								if(specialCard == null || specialCard.getLevel()<4) {
									uidCounter++;
									specialCard = new Card(uid + "_" + uidCounter);
									specialCard.setType(c0.getType());
									specialCard.setType2(_c0.getType());
									specialCard.setLevel(4);
								}
							}
						}
						break;

					case 2:
						value = "3";
						_c = getCard(cards,i-2,j);
						
						points += 2;
						System.out.println("line V 33");
						if (i > 1 && j > 0 ) {
							value = "6";
							Card _c0 = getCard(cards,i,j-1);
							Card _c1 = getCard(cards,i-1,j-1);
							Card _c2 = getCard(cards,i-2,j-1);
							if(c0.getType() == c1.getType() && _c0.getType() == _c1.getType() && _c0.getType() == _c2.getType()) {
								points += 6;
								System.out.println("V 6.Block");
								if(specialCard == null || specialCard.getLevel() < 6) {
									uidCounter++;
									specialCard = new Card(uid + "_" + uidCounter);
									specialCard.setType(c0.getType());
									specialCard.setType2(_c0.getType());
									specialCard.setLevel(6);
								}
							}
						}
						break;

					}

				}
				oldLine = line;				
			}
			markedV += line;
		}
		// A three-run in a column plus a crossing three-run in a row returns 4.
		return markedH+markedV;
	}


	/**
	 * Linear search by grid index; returns null when no card holds that cell.
	 */
	public Card getCard(ArrayList<SlideObject> cards, int i, int j) {
		for (SlideObject so : cards) {
			Card c = (Card) so;
			if (c.getIndexX() == i && c.getIndexY() == j) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Only seed lasts, because generatePuzzle recreates random from it.
	 */
	public void initRandom(int seed) {
		this.random = new Random(seed);
		this.seed = seed;
	}

	public int[] getBounds() {
		return new int[]{0, 0, width, height};
	}

	public boolean hasUid(String uid) {
		return this.uid.equals(uid);
	}

	public String getUid() {
		return this.uid;
	}
	/**
	 * Exchanges only types and images, so grid positions stay unchanged.
	 */
	public void switchCards(Card c0, Card c1) {
		c0.setSelected(false);
		c1.setSelected(false);
		int type = c0.getType();
		c0.setType(c1.getType());
		c1.setType(type);
		c0.setImageRef(typeImage(c0.getType()));
		c1.setImageRef(typeImage(type));
	}
	/**
	 * Builds a copied list in which each removeable card is taken out, the cards behind it shift
	 * one cell toward it, and newCard fills the freed cell at the far edge.
	 */
	private ArrayList<SlideObject> addCards(ArrayList<SlideObject> oldCards, int direction) {
		ArrayList<SlideObject> newCards =new ArrayList<SlideObject>();
		for (SlideObject c : oldCards) {
			newCards.add(((Card)c).copy());
		}
		
		int stop;
		System.out.println("direction = " + direction);
		// start is never read; stop is the edge where new cards enter, 0 for directions 1 and 2
		// and size for 3 and 4.
		int start = (direction == 2 || direction == 1) ? size : 0;
		stop = (direction == 2 || direction == 1) ? 0 : size;
		Card c = null;
		// Directions 3 and 4 shift cards toward lower indices, so that axis is scanned from the
		// high end; otherwise a card shifted into a scanned cell would be skipped.
		for(int i = (direction == 4) ? size-1 : 0; i >= 0 && i < size; i += (direction == 4) ? -1 : 1) {
			for(int j = (direction == 3) ? size-1 : 0; j >= 0 && j < size; j += (direction == 3) ? -1 : 1) {
				c = getCard(newCards,i,j);
				Card _c = null;
				if(c.isRemoveable()) {
					// With size 5, removing (3,1) shifts the row-1 cards at x = 2, 1, 0 to 3, 2,
					// 1, and a new card fills (0,1).
					if (direction == 2) { // rechts

						newCards.remove(getCard(newCards,i,j));
						for(int h=i-1;h>=stop;h--){
							_c = getCard(newCards,h,j);
							if(_c!=null) {
								_c.setIndexX(_c.getIndexX()+1);
								_c.setMoveable(true);
							}
						}
						newCards.add(newCard(newCards,stop, j, direction));

					}else 										
					if (direction == 4) { // links
						// Removing (1,1) shifts x = 2, 3, 4 to 1, 2, 3, and the new card fills
						// (4,1).
						newCards.remove(getCard(newCards,i,j));	
						for(int h=i;h<stop;h++){
							_c = getCard(newCards,h, j);
							if(_c != null) {
								_c.setIndexX(_c.getIndexX()-1);
								_c.setMoveable(true);
							}
						}
						newCards.add(newCard(newCards,stop-1,j, direction));
					}else 										
					if (direction == 1) { // unten
						// As direction 2, but along j: the cards above shift down one cell, and
						// the new card fills row 0.
						newCards.remove(getCard(newCards,i,j));	
						for(int h=j-1;h>=stop;h--){
							_c = getCard(newCards,i,h);
							if(_c!=null) {
								_c.setIndexY(_c.getIndexY()+1);
								_c.setMoveable(true);
							}
						}
						newCards.add(newCard(newCards,i, stop, direction));
					}else 	
					if (direction == 3) { // oben
						
						// The cards below shift up one cell, and the new card fills the last row.
						newCards.remove(getCard(newCards,i,j));	
						for(int h=j;h<stop;h++){
							_c = getCard(newCards,i,h);
							if(_c!=null) {
								_c.setIndexY(_c.getIndexY()-1);
								_c.setMoveable(true);
							}
						}
						newCards.add(newCard(newCards,i, stop-1, direction));
					}
				}
			}
		}
		return newCards;
	}

	/**
	 * Picks a type for the refilled cell (i,j) that differs from two neighbours already on the
	 * board, and places the card off its cell so step 3 can slide it in.
	 */
	private Card newCard(ArrayList<SlideObject> _cards, int i, int j, int direction) {
		uidCounter ++;
		Card card = new Card(uid + "_" + uidCounter);
		int lineType = -1;
		int oldType = -1;
		int type = -1;
		int x = 0;
		// Direction 3 checks the card at j+1, the others the card at j-1, each only when that
		// index is inside the grid.
		if (direction == 3) {
			if(j<size-1) {
				x = i;
				oldType = getCard(_cards,x,j+1).getType();
			}
		}else {
			if(j>0) {
				x = i;
				oldType = getCard(_cards,x,j-1).getType();
			}
		}
		
		// Direction 2 checks the card at i+1, the others the card at i-1.
		if (direction == 2) {
			if(i<size-1) {
				x = i+1;
				lineType = getCard(_cards,x,j).getType();
			}
		}else {
			if(i>0) {
				x = i-1;
				lineType = getCard(_cards, x, j).getType();
			}
		}
		int level = 0;
		int level2 = 0;
		// type starts at -1, so the loop runs at least once. Random types come from
		// 0..maxTypes-1, as in generatePuzzle.
		while (type == oldType || type == lineType || type < 0) {
			// The special's first type is used if it clashes with neither neighbour, otherwise its
			// second type; either use clears specialCard, so only one new card receives it.
			if (specialCard != null) {
				level = specialCard.getLevel();
				if (specialCard.getType() == oldType ||specialCard.getType() == lineType ) {
					if (specialCard.getType2() == oldType ||specialCard.getType2() == lineType ) {
						type = Math.abs(rnd.nextInt() % maxTypes);
						level = 0;

					} else {
						type = specialCard.getType2();
						specialCard = null;
					}
				} else {
					type = specialCard.getType();
					specialCard = null;
				}						
			} else {
				type = Math.abs(rnd.nextInt() % maxTypes);
			}
		}
		card.setType(type);
		card.setImageRef(typeImage(type));
		card.setLevel(level);
		
		card.setIndexX(i);
		card.setIndexY(j);
		// Starting spots use fixed pixel numbers. Directions 1 and 2 start at -51 on the moving
		// axis, while the others start past the grid: for direction 4 at i=4, x = 132 + 4*61 =
		// 376, beyond cell 4 at 254.
		if(direction != 2 && direction != 4){
			card.setBounds(
				10 + i*61
				,(direction == 1) ? -51 : 71 + j*61
				,55 
				,55
				,6
				,6
			);
		}else{
			card.setBounds(
				(direction == 2) ? -51 : 132+i*61
				,10 + j*61
				,55 
				,55
				,6
				,6
			);
		}
		// Moveable makes step 3 animate the card until the snap.
		card.setMoveable(true);
		return card;
	}
	public int getMaxTypes() {
		return maxTypes;
	}
	public void setMaxTypes(int maxTypes) {
		this.maxTypes = maxTypes;
	}
	
	/**
	 * The new image gets the next type index, and cards of that type switch to it at once. For
	 * example, the third image added becomes type 2; a board must already exist.
	 */
	public void addRandomCardImage(String filename) {
		this.randomCardImages.add(filename);
		
		int type = this.randomCardImages.size()-1;
		for(SlideObject so : cards){
			if(((Card)so).getType() == type){
				so.setImageRef(filename);
			}
		}
	}
	/**
	 * The image chosen for a type in the puzzle editor, or null where none was chosen.
	 */
	private String typeImage(int type) {
		return (type >= 0 && type < randomCardImages.size()) ? randomCardImages.get(type) : null;
	}
	public ArrayList<String> getRandomCardImages(){
		return randomCardImages;
	}
}
