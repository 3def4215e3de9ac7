/*
 * Builds the fixed-size main window: two team panels side by side, sprite size and spacing fields
 * bound to the SaveFile held by SoulLinkOverlay, two preview labels and a How-To button. The
 * constructor reads SoulLinkOverlay.getSaveFile(), so main loads the save before building the
 * frame. When a team image changes, updateImage writes it as MyTeam.png or LinkedTeam.png in the
 * working directory and shows a scaled copy in the matching preview label. Main draws both teams
 * once through getMyTeamPanel and getLinkTeamPanel after the window is shown.
 */
package watson.soullink.ux;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import watson.soullink.SoulLinkOverlay;

/**
 * Main window of the team generator.
 *
 */
public class OverlayGeneratorUX extends JFrame {
    private static final long serialVersionUID = 1775027408699621234L;

    // UX Objects
    private JPanel contentPane;
    private IntegerField txtSpriteSpace;
    private JLabel lblMyTeamPreview;
    private JLabel lblSoulLinkPreview;
    private TeamPanel myTeamPanel;
    private TeamPanel linkTeamPanel;
    private JLabel lblSpriteSize;
    private IntegerField txtSpriteSize;

    /**
     * Create the frame.
     */
    public OverlayGeneratorUX() {
        // The icon comes from a classpath resource, not from the ./img folder that is unpacked at
        // start-up.
        setIconImage(Toolkit.getDefaultToolkit()
                .getImage(OverlayGeneratorUX.class.getResource("/img/logo.jpg")));

        // Every child is placed with absolute bounds under a null layout, so resizing would not
        // reflow anything.
        setResizable(false);
        setTitle("Soul Link Team Generator");
        // Closing the window ends the JVM; the PNG files already written stay on disk.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(100, 100, 660, 557);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        contentPane.setLayout(null);

        // The left panel is built with true and the right with false; both use a null layout, so
        // their own children need explicit bounds.
        myTeamPanel = new TeamPanel(true);
        myTeamPanel.setBounds(24, 47, 275, 320);
        contentPane.add(myTeamPanel);
        myTeamPanel.setLayout(null);

        linkTeamPanel = new TeamPanel(false);
        linkTeamPanel.setBounds(326, 47, 275, 320);
        contentPane.add(linkTeamPanel);
        linkTeamPanel.setLayout(null);

        JLabel lblMyTeam = new JLabel("My Team");
        lblMyTeam.setHorizontalAlignment(SwingConstants.CENTER);
        lblMyTeam.setBounds(24, 19, 275, 16);
        contentPane.add(lblMyTeam);

        JLabel lblSoulTeam = new JLabel("Soul Link's Team");
        lblSoulTeam.setHorizontalAlignment(SwingConstants.CENTER);
        lblSoulTeam.setBounds(326, 19, 275, 16);
        contentPane.add(lblSoulTeam);

        txtSpriteSpace = new IntegerField();
        txtSpriteSpace.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // This runs on every key release, so partial input is saved straight away;
                // empty text (-1) keeps the last saved value. Both team images are remade.
                if (txtSpriteSpace.getTextValue() >= 0) {
                    // The value goes into the shared in-memory SaveFile, not straight into
                    // config.json.
                    SoulLinkOverlay.getSaveFile().setSpritePadding(txtSpriteSpace.getTextValue());
                }
                // Only the own-team panel's image is regenerated here.
                myTeamPanel.generateTeamImage();
            }
        });
        // Gson's fromJson returns null for an empty config.json, so the field falls back to 6, the
        // same as the SaveFile default padding.
        txtSpriteSpace.setText(SoulLinkOverlay.getSaveFile() == null ? 6 
                : SoulLinkOverlay.getSaveFile().getSpritePadding());
        txtSpriteSpace.setBounds(451, 394, 53, 28);
        contentPane.add(txtSpriteSpace);
        txtSpriteSpace.setColumns(10);

        JLabel lblSpriteSpace = new JLabel("Sprite Spacing (in px):");
        lblSpriteSpace.setBounds(317, 400, 122, 16);
        contentPane.add(lblSpriteSpace);

        JLabel lblLivePreview = new JLabel("Live Preview:");
        lblLivePreview.setBounds(19, 430, 84, 16);
        contentPane.add(lblLivePreview);

        lblMyTeamPreview = new JLabel("");
        lblMyTeamPreview.setBounds(24, 452, 300, 38);
        contentPane.add(lblMyTeamPreview);

        lblSoulLinkPreview = new JLabel("");
        lblSoulLinkPreview.setBounds(326, 452, 300, 38);
        contentPane.add(lblSoulLinkPreview);

        lblSpriteSize = new JLabel("Sprite Size (in px):");
        lblSpriteSize.setBounds(112, 400, 122, 16);
        contentPane.add(lblSpriteSize);
        
        txtSpriteSize = new IntegerField();
        txtSpriteSize.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Like spacing, an empty field keeps the last saved sprite size, and both team
                // images are regenerated.
                if (txtSpriteSize.getTextValue() >= 0) {
                    // A value of 0 is accepted, because only -1 is rejected.
                    SoulLinkOverlay.getSaveFile().setSpriteSize(txtSpriteSize.getTextValue());
                }
                myTeamPanel.generateTeamImage();
            }
        });
        // Falls back to 100, the same as the SaveFile default sprite size, when no save is loaded.
        txtSpriteSize.setText(SoulLinkOverlay.getSaveFile() == null ? 100
                : SoulLinkOverlay.getSaveFile().getSpriteSize());
        txtSpriteSize.setColumns(10);
        txtSpriteSize.setBounds(246, 394, 53, 28);
        contentPane.add(txtSpriteSize);
        
        JButton btnHowTo = new JButton("How-To");
        btnHowTo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is modal and centred on the content pane; the file names it gives
                // match the ones updateImage writes.
                JOptionPane.showMessageDialog(contentPane, "This program is for Displaying your Soul Link Pokemon\n"
                        + "on a stream (i.e Twitch/Youtube). It generates two image files,\n"
                        + "MyTeam.png and LinkedTeam.png, for use in\n"
                        + "your broadcasting software (OBS/XSplit/StreamLabs). These image\n"
                        + "files will update as soon as you make changes in the program, and will\n"
                        + "persist even when the program is closed (but will not update).\n"
                        + "the \"config.json\" file controls all the settings, so please\n"
                        + "do not delete it unless you wish to reset everything.\n\n"
                        + "Please Consider using my Support-A-Creator\n"
                        + "\"ExampleCreator\" in Fortnite & the Epic Games Store #EpicPartner\n"
                        + "Check out my other tools & other ways to donate my on my site:\n"
                        + "https://tools.example/", "How To Use This Program",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        btnHowTo.setBounds(528, 394, 90, 28);
        contentPane.add(btnHowTo);
        
        JSeparator separator = new JSeparator();
        // The horizontal line at y 371 sits just below both team panels, which end at 47 + 320 =
        // 367.
        separator.setBounds(6, 371, 632, 5);
        contentPane.add(separator);
        
        JSeparator verticalSeparator = new JSeparator();
        verticalSeparator.setOrientation(SwingConstants.VERTICAL);
        // The vertical line at x 324 sits between the left panel (ending at 299) and the right
        // panel (starting at 326).
        verticalSeparator.setBounds(324, 0, 8, 373);
        contentPane.add(verticalSeparator);
    }

    /**
     * Called whenever anything changes that needs a live update. Writes the
     * team image to disk and refreshes the preview.
     * 
     * @param owner
     * @param image
     */
    public void updateImage(boolean owner, BufferedImage image) {
        // The file is written before the preview is set, so a failed write skips the preview
        // update too.
        try {
            // Make files for OBS
            ImageIO.write(image, "png",
                    new File("./" + (owner ? "My" : "Linked") + "Team.png"));

            // Generate Preview on the page.
            if (owner) {
                // The label is 300 by 38, and both target sizes are given, so the whole team strip
                // is stretched or squeezed to fill it whatever its aspect ratio.
                lblMyTeamPreview.setIcon(new ImageIcon(image.getScaledInstance(lblMyTeamPreview.getWidth(),
                        lblMyTeamPreview.getHeight(), Image.SCALE_SMOOTH)));
            } else {
                lblSoulLinkPreview.setIcon(new ImageIcon(image.getScaledInstance(lblSoulLinkPreview.getWidth(),
                        lblSoulLinkPreview.getHeight(), Image.SCALE_SMOOTH)));
            }

        } catch (Exception e) {
            // Errors are only printed; the previous file and preview stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Returns the preview image, for tooltips
     * 
     * @return the lblMyTeamPreview
     */
    public JLabel getLblMyTeamPreview() {
        return lblMyTeamPreview;
    }

    /**
     * Returns the preview image, for tooltips
     * 
     * @return the lblSoulLinkPreview
     */
    public JLabel getLblSoulLinkPreview() {
        return lblSoulLinkPreview;
    }

    /**
     * @return the myTeamPanel
     */
    public TeamPanel getMyTeamPanel() {
        // Main calls generateTeamImage on this panel and the link panel once the frame is visible,
        // to draw the starting images.
        return myTeamPanel;
    }

    /**
     * @return the linkTeamPanel
     */
    public TeamPanel getLinkTeamPanel() {
        return linkTeamPanel;
    }

    /**
     * @return the txtSpriteSpace
     */
    public IntegerField getTxtSpriteSpace() {
        // Callers should read the value through getTextValue, which returns -1 for empty or
        // out-of-range text.
        return txtSpriteSpace;
    }

    /**
     * @return the txtSpriteSize
     */
    public IntegerField getTxtSpriteSize() {
        return txtSpriteSize;
    }

}
