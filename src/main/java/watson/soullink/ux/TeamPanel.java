package watson.soullink.ux;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import watson.soullink.SoulLinkOverlay;
import watson.soullink.config.PokemonFile;

public class TeamPanel extends JPanel
{
	private boolean owner;

	private static final long serialVersionUID = -6583446340173637479L;

	private JComboBox<PokemonFile>[] pokemonSelector;
	private JCheckBox[] hiddenCheckbox;
	private JLabel[] pokemonIcon;

	/**
	 * Create the panel.
	 * 
	 * @param owner True if this is My Team, false if this is Link Team.
	 */
	@SuppressWarnings("unchecked")
	public TeamPanel(boolean owner)
	{
		this.owner = owner;

		setLayout(null);

		pokemonSelector = new JComboBox[6];
		hiddenCheckbox = new JCheckBox[6];
		pokemonIcon = new JLabel[6];

		pokemonSelector[0] = new JComboBox<PokemonFile>();
		pokemonSelector[0].setEditable(true);
		pokemonSelector[0].setBounds(62, 12, 140, 26);
		add(pokemonSelector[0]);

		pokemonSelector[1] = new JComboBox<PokemonFile>();
		pokemonSelector[1].setEditable(true);
		pokemonSelector[1].setBounds(62, 67, 140, 26);
		add(pokemonSelector[1]);

		pokemonSelector[2] = new JComboBox<PokemonFile>();
		pokemonSelector[2].setEditable(true);
		pokemonSelector[2].setBounds(62, 122, 140, 26);
		add(pokemonSelector[2]);

		pokemonSelector[3] = new JComboBox<PokemonFile>();
		pokemonSelector[3].setEditable(true);
		pokemonSelector[3].setBounds(62, 177, 140, 26);
		add(pokemonSelector[3]);

		pokemonSelector[4] = new JComboBox<PokemonFile>();
		pokemonSelector[4].setEditable(true);
		pokemonSelector[4].setBounds(62, 232, 140, 26);
		add(pokemonSelector[4]);

		pokemonSelector[5] = new JComboBox<PokemonFile>();
		pokemonSelector[5].setEditable(true);
		pokemonSelector[5].setBounds(62, 287, 140, 26);
		add(pokemonSelector[5]);

		hiddenCheckbox[0] = new JCheckBox("Hide");
		hiddenCheckbox[0].setBounds(207, 16, 64, 18);
		add(hiddenCheckbox[0]);

		hiddenCheckbox[1] = new JCheckBox("Hide");
		hiddenCheckbox[1].setBounds(207, 71, 64, 18);
		add(hiddenCheckbox[1]);

		hiddenCheckbox[2] = new JCheckBox("Hide");
		hiddenCheckbox[2].setBounds(207, 126, 64, 18);
		add(hiddenCheckbox[2]);

		hiddenCheckbox[3] = new JCheckBox("Hide");
		hiddenCheckbox[3].setBounds(207, 181, 64, 18);
		add(hiddenCheckbox[3]);

		hiddenCheckbox[4] = new JCheckBox("Hide");
		hiddenCheckbox[4].setBounds(207, 236, 64, 18);
		add(hiddenCheckbox[4]);

		hiddenCheckbox[5] = new JCheckBox("Hide");
		hiddenCheckbox[5].setBounds(207, 291, 64, 18);
		add(hiddenCheckbox[5]);

		pokemonIcon[0] = new JLabel("");
		pokemonIcon[0].setBounds(0, 0, 50, 50);
		add(pokemonIcon[0]);

		pokemonIcon[1] = new JLabel("");
		pokemonIcon[1].setBounds(0, 55, 50, 50);
		add(pokemonIcon[1]);

		pokemonIcon[2] = new JLabel("");
		pokemonIcon[2].setBounds(0, 110, 50, 50);
		add(pokemonIcon[2]);

		pokemonIcon[3] = new JLabel("");
		pokemonIcon[3].setBounds(0, 165, 50, 50);
		add(pokemonIcon[3]);

		pokemonIcon[4] = new JLabel("");
		pokemonIcon[4].setBounds(0, 220, 50, 50);
		add(pokemonIcon[4]);

		pokemonIcon[5] = new JLabel("");
		pokemonIcon[5].setBounds(0, 275, 50, 50);
		add(pokemonIcon[5]);

		//Load Pokemon Dropdowns
		for(int i = 0; i < pokemonSelector.length; i++)
			populatePokemon(i, null, pokemonSelector[i]);

		//On data change (checkbox), repaint.
		for(int i = 0; i < hiddenCheckbox.length; i++)
		{
			hiddenCheckbox[i].setToolTipText("Removes this Pokemon from the Image.");
			hiddenCheckbox[i].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					//Store this panel's hidden flags before the save.
					boolean[] hidden = new boolean[6];
					for(int j = 0; j < hiddenCheckbox.length; j++)
						hidden[j] = hiddenCheckbox[j].isSelected();

					if(owner)
						SoulLinkOverlay.getSaveFile().setMyHiddenPokemon(hidden);
					else
						SoulLinkOverlay.getSaveFile().setLinkHiddenPokemon(hidden);

					generateTeamImage();
				}
			});
		}
	}

	/**
	 * Fills out the Pokemon Dropdowns
	 * 
	 * @param index Index of the slot we're changing (0-5)
	 * @param filterText Text to search Pokemon files by or NULL
	 * @param comboBox The combo box we're filling
	 */
	private void populatePokemon(int index, String filterText, JComboBox<PokemonFile> comboBox)
	{
		try
		{
			DefaultComboBoxModel<PokemonFile> model = new DefaultComboBoxModel<PokemonFile>();

			// Returning here leaves the combo box on its old model and skips the listener setup
			// below, so a slot built with no Pokemon files loaded never gets its selection or
			// search listeners.
			if(SoulLinkOverlay.getPokemonFiles() == null || SoulLinkOverlay.getPokemonFiles().size() < 1)
				return;

			SoulLinkOverlay.getPokemonFiles().forEach((p) -> 
			{
				if(filterText == null || isMatch(p, filterText))
					model.addElement(p);
			});

			comboBox.setModel(model);

			//Listeners and saved selection are only set up during the initial load.
			if(!SoulLinkOverlay.isLoading())
				return;

			comboBox.setToolTipText("Press Enter to Search.");
			comboBox.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent event)
				{
					//Search text that matched nothing stays selected as a String, not a Pokemon.
					if(!(pokemonSelector[index].getSelectedItem() instanceof PokemonFile))
					{
						pokemonIcon[index].setIcon(null);
						return;
					}

					//Get the selected icon
					pokemonIcon[index].setIcon(getImageIcon(((PokemonFile)pokemonSelector[index].getSelectedItem()).getFilePath()));

					//The selected Pokemon
					PokemonFile[] list = new PokemonFile[6];
					boolean[] hidden = new boolean[6];

					//Collect the selected Pokemon and their hidden flags.
					for(int i = 0; i < pokemonSelector.length; i++)
					{
						list[i] = pokemonSelector[i].getSelectedItem() instanceof PokemonFile ? (PokemonFile) pokemonSelector[i].getSelectedItem() : null;
						hidden[i] = hiddenCheckbox[i].isSelected();
					}

					// While loading, the listener still fires as the saved selection is restored,
					// but writing back then would store half-filled arrays for slots whose
					// dropdowns are not yet set.
					if(!SoulLinkOverlay.isLoading())
					{
						//Store the selection in the save file.
						if(owner)
						{
							SoulLinkOverlay.getSaveFile().setMyHiddenPokemon(hidden);
							SoulLinkOverlay.getSaveFile().setMyPokemon(list);
						}
						else
						{
							SoulLinkOverlay.getSaveFile().setLinkHiddenPokemon(hidden);
							SoulLinkOverlay.getSaveFile().setLinkPokemon(list);
						}
					}

					//Generate the image and replace it.
					generateTeamImage();
				}
			});

			// Pressing Enter in the editable field rebuilds the list from the typed text, so the
			// dropdown shows only the matching Pokemon until the text is cleared and Enter is
			// pressed again.
			comboBox.getEditor().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					populatePokemon(index, comboBox.getEditor().getItem().toString(), comboBox);
				}
			});

			//Set the selector
			PokemonFile[] saveData = owner ? SoulLinkOverlay.getSaveFile().getMyPokemon() : SoulLinkOverlay.getSaveFile().getLinkPokemon();
			boolean[] saveHidden = owner ? SoulLinkOverlay.getSaveFile().getMyHiddenPokemon() : SoulLinkOverlay.getSaveFile().getLinkHiddenPokemon();
			

			if(saveData != null && saveData.length > index && saveData[index] != null)
			{
				// The saved entry is matched by file path rather than by object identity; if
				// nothing matches, the combo box keeps whatever it had selected before.
				for(int i = 0; i < SoulLinkOverlay.getPokemonFiles().size(); i++)
				{
					PokemonFile f = SoulLinkOverlay.getPokemonFiles().get(i);

					//Find the match
					if(f.getFilePath().equals(saveData[index].getFilePath()))
						comboBox.setSelectedIndex(i);
				}
			}
			else
				comboBox.setSelectedIndex(0);
			
			// A saved hidden-flag array shorter than six leaves the remaining slots visible.
			if(saveHidden != null && saveHidden.length > index)
				hiddenCheckbox[index].setSelected(saveHidden[index]);
			else
				hiddenCheckbox[index].setSelected(false);	
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Is this pokemon a match?
	 * 
	 * @param pokemon Pokemon to check
	 * @param search Search text
	 * @return Whether the name or number match
	 */
	private boolean isMatch(PokemonFile pokemon, String search)
	{
		if(search == null || search.length() < 1)
			return true;

		if(pokemon == null)
			return false;
		
		search = search.toLowerCase().trim();

		//By Pokedex Number
		if( (pokemon.getPokemonNumber() + "").equals(search) || search.equals("#" + pokemon.getPokemonNumber()))
			return true;

		//By Name
		if(search.contains(pokemon.getPokemonName().toLowerCase()) || pokemon.getPokemonName().equalsIgnoreCase(search) || pokemon.getPokemonName().toLowerCase().contains(search))
			return true;

		return false;
	}

	/**
	 * Generate the images
	 */
	public void generateTeamImage()
	{
		//Only generate images if everything loaded.
		if(SoulLinkOverlay.isLoading())
			return;

		// Any change to either team saves the file and then redraws both panels, since the two
		// team images are regenerated together.
		SoulLinkOverlay.getSaveFile().saveFile();

		if(owner)
			SoulLinkOverlay.getUI().getLinkTeamPanel().generateImage();
		else
			SoulLinkOverlay.getUI().getMyTeamPanel().generateImage();

		generateImage();
	}

	/**
	 * Updates the image
	 */
	public void generateImage()
	{
		try
		{
			//Only generate images if everything loaded.
			if(SoulLinkOverlay.isLoading())
				return;

			//Image Dimensions
			int gap = SoulLinkOverlay.getUI().getTxtSpriteSpace().getTextValue();
			int spriteScale = SoulLinkOverlay.getUI().getTxtSpriteSize().getTextValue();
			// The size is clamped to at least 1 because BufferedImage rejects a zero or negative
			// height.
			if(spriteScale < 1) spriteScale = 1;

			//Create a new image.
			BufferedImage image = new BufferedImage(spriteScale * 6 + (gap * 5), spriteScale, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();

			//Draw all the pokemon
			int xOff = 0;
			for(int i = 0; i < pokemonSelector.length; i++)
			{
				// Hidden or empty slots still advance the offset, so every Pokemon keeps its fixed
				// position in the strip.
				if(pokemonSelector[i].getSelectedIndex() < 0 ||
						pokemonSelector[i].getSelectedItem() == null ||
						hiddenCheckbox[i].isSelected())
				{
					//Empty
					xOff += spriteScale + gap;
					continue;
				}

				// Read image and draw
				try
				{
					BufferedImage img = ImageIO.read(new File(((PokemonFile)pokemonSelector[i].getSelectedItem()).getFilePath()));
					g2d.drawImage(img.getScaledInstance(spriteScale, spriteScale, Image.SCALE_SMOOTH), xOff, 0,  null);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				xOff += spriteScale + gap;
			}

			g2d.dispose();

			//New image is ready.
			SoulLinkOverlay.getUI().updateImage(owner, image);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the image at the given file path as a 50x50 icon.
	 * 
	 * @param filePath Path of the image file
	 * @return The scaled icon, or null if the file could not be read
	 */
	protected Icon getImageIcon(String filePath)
	{
		try 
		{
			BufferedImage img = ImageIO.read(new File(filePath));	
			// Icons are fixed at 50x50 to fit the 50x50 label bounds set in the constructor.
			return new ImageIcon(img.getScaledInstance(50, 50,  Image.SCALE_SMOOTH));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}


	public JComboBox<PokemonFile>[] getPokemonSelector()
	{
		return pokemonSelector;
	}

	public void setPokemonSelector(JComboBox<PokemonFile>[] pokemonSelector)
	{
		this.pokemonSelector = pokemonSelector;
	}

	public JCheckBox[] getHiddenCheckbox()
	{
		return hiddenCheckbox;
	}

	public void setHiddenCheckbox(JCheckBox[] hiddenCheckbox)
	{
		this.hiddenCheckbox = hiddenCheckbox;
	}

	public JLabel[] getPokemonIcon()
	{
		return pokemonIcon;
	}

	public void setPokemonIcon(JLabel[] pokemonIcon)
	{
		this.pokemonIcon = pokemonIcon;
	}
}
