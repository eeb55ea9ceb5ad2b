/*
 * Robolectric tests of the story dialogue shown before level 1's stage. They check its entries and
 * that each line is typed onto the speaker's side. They also check that both the skip button and
 * going past the last line lead through loading to the stage.
 */
package com.brivarix.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class DialogueTest {
	private GameHost host;

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void dialogueTypesThenSkipLoadsTheStage() throws Exception {
		host = new GameHost();
		// Bombs start at 0, so the check below shows that coming from level select raised them to
		// 1.
		PlayerPlane.bombs = 0;
		host.level(0).runUntil(10, 3000);
		// Coming from level select: at least one bomb, and the saved number of lives.
		assertEquals(1, PlayerPlane.bombs);
		assertEquals(1, SaveData.values[6]);
		assertEquals(PlayerPlane.extraLives, PlaneView.player.lives);
		// Each entry of gamedialog1 names a portrait and a line of string.
		assertTrue(PlaneView.dialogList.size() > 1);
		for (Object o : PlaneView.dialogList) {
			Bounds b = (Bounds) o;
			assertTrue(b.portrait >= 0 && b.portrait < 8 && b.line >= 0 && b.line < PlaneView.dialogs.size());
		}
		Bounds first = (Bounds) PlaneView.dialogList.elementAt(0);
		// Side 0 uses slot 0 of currentDialogs and any other side uses slot 1, so each entry lands
		// on its speaker's side.
		assertSame(first, PlaneView.currentDialogs[first.side == 0 ? 0 : 1]);
		// The first line is typed, then the next speaker's entry follows.
		host.waitFor(() -> PlaneView.dialogIndex == 1 && PlaneView.dialogTimer == 0, 8000);
		Bounds second = (Bounds) PlaneView.dialogList.elementAt(1);
		assertSame(second, PlaneView.currentDialogs[second.side == 0 ? 0 : 1]);
		// The skip button: state 1 shows a loading tip from tipTexts, then state 3 has the stage
		// loaded, the dialogue text released and level 0's lines read.
		StageTest.tapAt(host, 400, 775);
		host.runUntil(1, 2000);
		assertTrue(PlaneView.loadingTip >= 0 && PlaneView.loadingTip < GameScreenPainter.tipTexts.length);
		host.runUntil(3, 3000);
		assertNull(PlaneView.dialogs);
		assertEquals(0, PlaneView.selectedStage);
		assertTrue(PlaneView.levelList.size() > 0);
	}

	@Test
	public void pastTheLastLineTheStageLoads() throws Exception {
		host = new GameHost();
		host.level(0).runUntil(10, 3000);
		StageTest.hold(host, true);
		// Set to the last entry, so that one advanceDialog goes past the end, marks the dialogue
		// done and leads to state 1.
		PlaneView.dialogIndex = PlaneView.dialogList.size() - 1;
		PlaneView.advanceDialog();
		assertTrue(PlaneView.dialogueDone);
		StageTest.hold(host, false);
		host.runUntil(1, 2000);
	}
}
