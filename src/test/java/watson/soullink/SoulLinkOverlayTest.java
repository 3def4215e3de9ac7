/*
 * Runs the whole program through SoulLinkOverlay's static entry point and UI getters, then drives
 * its Swing controls and checks the results on disk. Before each test, clean() empties the working
 * folder of sprites and outputs. A test then seeds sprites or leaves img empty and calls start(),
 * which runs main and waits until loading ends. It acts on controls on the event thread and
 * compares SaveFile.loadFile() and pixels of the written team PNGs with what it picked. Tests
 * share SoulLinkOverlay's static UI and loading flag and the files in the folder, so close()
 * disposes the window after each one.
 */
package watson.soullink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import watson.soullink.config.PokemonFile;
import watson.soullink.config.PokemonList;
import watson.soullink.config.SaveFile;
import watson.soullink.ux.IntegerField;
import watson.soullink.ux.OverlayGeneratorUX;
import watson.soullink.ux.TeamPanel;

/**
 * Starts the program in Surefire's working folder (target/test-work) and works its controls.
 */
@Timeout(60)
class SoulLinkOverlayTest {

    private static final File IMG = new File("img");
    private static final String[] OUTPUTS = { "config.json", "MyTeam.png", "LinkedTeam.png" };
    /**
     * Set by start() when the set-up dialog appears; it is reset on each start so a test can tell
     * a first run with no sprites from a seeded one.
     */
    private static boolean sawSetUp;

    @BeforeEach
    void clean() {
        // listFiles gives null when img does not exist, hence the null check in the loop guard.
        File[] files = IMG.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        // The folder is removed only after its files, because File.delete does nothing on a
        // non-empty directory.
        IMG.delete();
        for (String name : OUTPUTS) {
            new File(name).delete();
        }
    }

    @AfterEach
    void close() throws Exception {
        // getUI is null when a test never started the program, as in the name-list test.
        if (SoulLinkOverlay.getUI() != null) {
            // Disposing on the event thread and waiting means the next test never sees this window
            // among Window.getWindows.
            EventQueue.invokeAndWait(() -> SoulLinkOverlay.getUI().dispose());
        }
        // Clears the static reference so the next start reads only the UI it creates.
        SoulLinkOverlay.setUI(null);
    }

    /** Four solid sprites, one of them a shiny variant, and files the list must skip. */
    private static void writeSprites() throws IOException {
        IMG.mkdirs();
        // The last entry has form 001 and ends in _r, which the listing tests expect as "#25
        // Pikachu (Variant 2) (Shiny)".
        String[] names = { "0001_000_mf_n_00000000_f_n", "0004_000_mf_n_00000000_f_n",
                "0025_000_mf_n_00000000_f_n", "0025_001_mf_n_00000000_f_r" };
        // Each sprite has a distinct colour, so a sampled pixel shows which sprite a slot holds.
        Color[] colors = { Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE };
        for (int i = 0; i < names.length; i++) {
            // 10 by 10, so spriteColor can sample the centre at (5,5).
            BufferedImage sprite = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = sprite.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 10, 10);
            g.dispose();
            ImageIO.write(sprite, "png", new File(IMG, "poke_capture_" + names[i] + ".png"));
        }
        // The listing tests expect exactly four labels, so each of these files must be left out: a
        // text file, a png without the prefix, and Pokedex numbers 0 and 9999.
        for (String skipped : new String[] { "notes.txt", "other.png", "poke_capture_0000_000_n.png",
                "poke_capture_9999_000_n.png" }) {
            new File(IMG, skipped).createNewFile();
        }
    }

    /** Runs main as a user starts it, closing the set-up dialog if it shows. */
    private static OverlayGeneratorUX start() throws Exception {
        sawSetUp = false;
        // Set before main runs, so the wait loop below cannot read a stale false and return before
        // loading has begun.
        SoulLinkOverlay.setLoading(true);
        SoulLinkOverlay.main(new String[0]);
        while (SoulLinkOverlay.isLoading()) {
            // Polls every 20 ms and closes the set-up dialog as soon as it shows, recording that
            // it appeared.
            Dialog setUp = dialog("Setting Up!");
            if (setUp != null) {
                sawSetUp = true;
                setUp.dispose();
            }
            Thread.sleep(20);
        }
        // An empty task queued and awaited lets every event posted before it finish, so the UI is
        // fully built when it is returned.
        EventQueue.invokeAndWait(() -> { });
        return SoulLinkOverlay.getUI();
    }

    private static Dialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            // getWindows also returns hidden and disposed windows, so only a showing dialog with
            // the exact title counts.
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                return (Dialog) w;
            }
        }
        return null;
    }

    private static List<String> labels(JComboBox<PokemonFile> combo) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            labels.add(combo.getItemAt(i).toString());
        }
        // Sorted as strings, so "#4 Charmander" comes after "#25 Pikachu" because '4' sorts after
        // '2'.
        Collections.sort(labels);
        return labels;
    }

    /** The centre pixel of a slot in a team PNG, at the saved size and spacing. */
    private static int pixel(String png, int slot) throws IOException {
        int size = SoulLinkOverlay.getSaveFile().getSpriteSize();
        // With size 100 and padding 6, slot 1 gives x = 1 * 106 + 50 = 156 and y = 50. Size and
        // padding are read from the save file, so this must run after the change is saved.
        int x = slot * (size + SoulLinkOverlay.getSaveFile().getSpritePadding()) + size / 2;
        return ImageIO.read(new File(png)).getRGB(x, size / 2);
    }

    private static int spriteColor(PokemonFile file) throws IOException {
        // Both this and pixel return ARGB ints from getRGB, so they can be compared directly.
        return ImageIO.read(new File(file.getFilePath())).getRGB(5, 5);
    }

    private static List<String> search(JComboBox<PokemonFile> combo, String text) throws Exception {
        EventQueue.invokeAndWait(() -> {
            JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
            // The editor is the combo's text field. postActionEvent fires its action listeners as
            // Enter would, and labels is read only after the event thread has finished.
            editor.setText(text);
            editor.postActionEvent();
        });
        return labels(combo);
    }

    private static void type(IntegerField field, String text) throws Exception {
        EventQueue.invokeAndWait(() -> {
            field.setText(text);
            // setText alone sends no key event. Dispatching a KEY_RELEASED synchronously lets the
            // field's key handling run as if a key had been typed.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test
    void startShowsBothTeamsAndWritesTheirImages() throws Exception {
        writeSprites();
        OverlayGeneratorUX ui = start();
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        // The sprites are already in img, so no set-up dialog should appear.
        assertFalse(sawSetUp);
        assertTrue(ui.isShowing());
        // Only the four valid sprites are listed; the four skipped files are absent.
        assertEquals(4, ui.getLinkTeamPanel().getPokemonSelector()[5].getItemCount());
        for (String png : new String[] { "MyTeam.png", "LinkedTeam.png" }) {
            BufferedImage team = ImageIO.read(new File(png));
            // Six slots of 100 plus five gaps of 6 give 630.
            assertEquals(6 * 100 + 5 * 6, team.getWidth());
            assertEquals(100, team.getHeight());
        }
    }

    @Test
    void firstRunUnzipsTheBundledSpritesAndRefusesEscapingEntries() throws Exception {
        // img is empty here, so starting must unpack the bundled sprites.
        OverlayGeneratorUX ui = start();
        assertTrue(sawSetUp);
        assertEquals(5, IMG.list().length);
        assertTrue(labels(ui.getMyTeamPanel().getPokemonSelector()[0]).contains("#25 Pikachu (Shiny)"));

        // newFile is private and is reached through reflection.
        Method newFile = SoulLinkOverlay.class.getDeclaredMethod("newFile", File.class, ZipEntry.class);
        newFile.setAccessible(true);
        // Method.invoke wraps the thrown IOException in InvocationTargetException. The entry's ../
        // would resolve outside img.
        InvocationTargetException refused = assertThrows(InvocationTargetException.class,
                () -> newFile.invoke(null, IMG, new ZipEntry("../img2/evil.png")));
        assertInstanceOf(IOException.class, refused.getCause());
    }

    @Test
    void spriteListParsesNumberVariantAndShinyAndSkipsTheRest() throws Exception {
        writeSprites();
        assertEquals(List.of("#1 Bulbasaur", "#25 Pikachu", "#25 Pikachu (Variant 2) (Shiny)", "#4 Charmander"),
                labels(start().getMyTeamPanel().getPokemonSelector()[0]));
    }

    @Test
    void pokemonListNamesByPokedexNumber() {
        List<String> names = PokemonList.getPokemonList();
        assertEquals("Bulbasaur", names.get(1));
        // Names with ♀ and é only match if the list is read as UTF-8.
        assertEquals("Nidoran♀", names.get(29));
        assertEquals("Flabébé", names.get(669));
        assertEquals("Pecharunt", names.get(1025));
        // 1025 names plus the empty entry at index 0.
        assertEquals(1026, names.size());
    }

    @Test
    void pickShowsTheIconSavesAndRedraws() throws Exception {
        writeSprites();
        OverlayGeneratorUX ui = start();
        TeamPanel link = ui.getLinkTeamPanel();
        JComboBox<PokemonFile> combo = link.getPokemonSelector()[1];
        // The modulo wraps to the first item, so the pick differs from the current one whenever
        // the combo holds two or more items: with 4 items, index 3 becomes 0.
        PokemonFile pick = combo.getItemAt((combo.getSelectedIndex() + 1) % combo.getItemCount());
        // Kept so the check below can show the preview was given a new icon.
        Icon preview = ui.getLblSoulLinkPreview().getIcon();

        EventQueue.invokeAndWait(() -> combo.setSelectedItem(pick));
        assertEquals(50, link.getPokemonIcon()[1].getIcon().getIconWidth());
        assertEquals(pick.getFilePath(), SaveFile.loadFile().getLinkPokemon()[1].getFilePath());
        // Slot 1 of the redrawn link image must now show the picked sprite's colour.
        assertEquals(spriteColor(pick), pixel("LinkedTeam.png", 1));
        assertNotSame(preview, ui.getLblSoulLinkPreview().getIcon());
    }

    @Test
    void searchNarrowsByNameOrNumberAndEmptyTextRestores() throws Exception {
        writeSprites();
        TeamPanel my = start().getMyTeamPanel();
        JComboBox<PokemonFile> combo = my.getPokemonSelector()[2];
        // Upper-case text still matches, so the name search ignores case.
        assertEquals(List.of("#25 Pikachu", "#25 Pikachu (Variant 2) (Shiny)"), search(combo, "PIKA"));
        assertEquals(List.of("#4 Charmander"), search(combo, "4"));
        assertEquals(List.of(), search(combo, "14"));
        JComboBox<PokemonFile> other = my.getPokemonSelector()[4];
        search(other, "pika");
        // Searching in another combo also changes its selection, and that selection is saved.
        assertEquals(((PokemonFile) other.getSelectedItem()).getFilePath(), SaveFile.loadFile().getMyPokemon()[4].getFilePath());
        assertEquals(4, search(combo, "").size());
    }

    @Test
    void hideBlanksOnlyThatSlotAndIsSavedPerTeam() throws Exception {
        writeSprites();
        OverlayGeneratorUX ui = start();
        TeamPanel my = ui.getMyTeamPanel();
        EventQueue.invokeAndWait(() -> {
            // Index -1 leaves slot 3 empty, so it can be checked as blank next to hidden slot 1.
            my.getPokemonSelector()[3].setSelectedIndex(-1);
            my.getHiddenCheckbox()[1].doClick();
        });
        assertTrue(SaveFile.loadFile().getMyHiddenPokemon()[1]);
        // The top 8 bits are alpha; 0 means the slot is fully transparent.
        assertEquals(0, pixel("MyTeam.png", 1) >>> 24);
        assertEquals(0, pixel("MyTeam.png", 3) >>> 24);
        assertEquals(spriteColor((PokemonFile) my.getPokemonSelector()[2].getSelectedItem()), pixel("MyTeam.png", 2));

        // The hidden flag is saved per team, so hiding link slot 4 leaves my team's flags
        // unchanged.
        EventQueue.invokeAndWait(() -> ui.getLinkTeamPanel().getHiddenCheckbox()[4].doClick());
        SaveFile saved = SaveFile.loadFile();
        assertTrue(saved.getLinkHiddenPokemon()[4]);
        assertTrue(saved.getMyHiddenPokemon()[1]);
        assertFalse(saved.getMyHiddenPokemon()[4]);
    }

    @Test
    void sizeAndSpacingTakeDigitsOnlyAndResizeBothTeams() throws Exception {
        writeSprites();
        OverlayGeneratorUX ui = start();
        type(ui.getTxtSpriteSize(), "2a0");
        type(ui.getTxtSpriteSpace(), "4");
        // Non-digits are dropped from the text, so "2a0" becomes 20.
        assertEquals("20", ui.getTxtSpriteSize().getText());
        SaveFile saved = SaveFile.loadFile();
        assertEquals(20, saved.getSpriteSize());
        assertEquals(4, saved.getSpritePadding());
        for (String png : new String[] { "MyTeam.png", "LinkedTeam.png" }) {
            BufferedImage team = ImageIO.read(new File(png));
            // Six slots of 20 plus five gaps of 4 give 140.
            assertEquals(6 * 20 + 5 * 4, team.getWidth());
            assertEquals(20, team.getHeight());
        }

        // Empty spacing text leaves the saved value at 4.
        type(ui.getTxtSpriteSpace(), "");
        assertEquals(4, SaveFile.loadFile().getSpritePadding());
    }

    @Test
    void restartRestoresPicksHiddenFlagsAndSizes() throws Exception {
        writeSprites();
        OverlayGeneratorUX ui = start();
        JComboBox<PokemonFile> combo = ui.getLinkTeamPanel().getPokemonSelector()[5];
        PokemonFile pick = combo.getItemAt((combo.getSelectedIndex() + 1) % combo.getItemCount());
        EventQueue.invokeAndWait(() -> {
            combo.setSelectedItem(pick);
            ui.getLinkTeamPanel().getHiddenCheckbox()[2].doClick();
        });
        type(ui.getTxtSpriteSize(), "30");
        // close() ends the session the way quitting would. The files stay, since clean runs only
        // before each test.
        close();

        TeamPanel link = start().getLinkTeamPanel();
        assertEquals(pick.getFilePath(), ((PokemonFile) link.getPokemonSelector()[5].getSelectedItem()).getFilePath());
        assertTrue(link.getHiddenCheckbox()[2].isSelected());
        assertFalse(link.getHiddenCheckbox()[1].isSelected());
        assertEquals(30, SoulLinkOverlay.getUI().getTxtSpriteSize().getTextValue());
        // Hidden slot 2 stays transparent when the image is drawn again after the restart.
        assertEquals(0, pixel("LinkedTeam.png", 2) >>> 24);
        assertEquals(spriteColor(pick), pixel("LinkedTeam.png", 5));
    }

    @Test
    void howToButtonShowsTheGuide() throws Exception {
        writeSprites();
        for (Component c : start().getContentPane().getComponents()) {
            if (c instanceof JButton && "How-To".equals(((JButton) c).getText())) {
                // invokeLater leaves this thread free to poll for the guide and dispose it while
                // the click runs on the event thread.
                EventQueue.invokeLater(((JButton) c)::doClick);
            }
        }
        Dialog guide;
        // The class's 60 second timeout limits this loop if the guide never appears.
        while ((guide = dialog("How To Use This Program")) == null) {
            Thread.sleep(20);
        }
        guide.dispose();
    }

}
