/*
 * Loads button artwork from classpath images under /images/buttons, scales each image to a fixed
 * size, and caches the scaled result in a static field. Each image getter follows the same steps:
 * it checks its field for null, reads the resource with ImageIO, and scales it with SCALE_SMOOTH
 * to the width and height held in the matching size array. It then stores the result and returns
 * it. Feature-gated buttons have a colour image and a grey image under /images/buttons/grey. The
 * public ...ImageIcon methods read a FeatureFlags constant to choose between the two and wrap the
 * cached Image in a new ImageIcon.
 */
package com.pelterix.guiproj.ui.helpers;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.FeatureFlags;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ButtonsWithIcons {
	public static BufferedImage fileButton;

	/**
	 * Each cached image field stays null until its getter first runs, because the getters, not
	 * class initialisation, fill them. Code that reads one of these public fields directly before
	 * that call gets null.
	 */
	public static Image logoButtonImage;
	/**
	 * The getters read only index 2 (ADJUSTED_WIDTH_INDEX) and index 3 (ADJUSTED_HEIGHT_INDEX) of
	 * each size array, so the logo is scaled to 100 by 100.
	 */
	private static final int[] logoButtonImageSize = { 600, 600, 100, 100 };
	public static Image fileButtonImage;
	/**
	 * The file and save buttons share the same numbers, so both are scaled to 52 wide by 100 high.
	 */
	private static final int[] fileButtonImageSize = { 130, 250, 52, 100 };
	public static Image saveButtonImage;
	private static final int[] saveButtonImageSize = { 130, 250, 52, 100 };
	public static Image importButtonImage;
	/**
	 * The grey image has its own cache field, but it is scaled from the same size array as the
	 * colour image, so switching a feature flag swaps the artwork without changing the button's
	 * dimensions (66 by 100 here).
	 */
	public static Image importButtonImageGrey;
	private static final int[] importButtonImageSize = { 166, 250, 66, 100 };
	public static Image rebalanceButtonImage;
	public static Image rebalanceButtonImageGrey;
	private static final int[] rebalanceButtonImageSize = { 210, 250, 84, 100 };
	public static Image renumberButtonImage;
	public static Image renumberButtonImageGrey;
	private static final int[] renumberButtonImageSize = { 194, 250, 78, 100 };
	public static Image returnButtonImage;
	public static Image returnButtonImageGrey;
	/**
	 * At indices 2 and 3 the return button gets 69 by 100.
	 */
	private static final int[] returnButtonImageSize = { 167, 249, 69, 100 };
	public static Image reversalButtonImage;
	public static Image reversalButtonImageGrey;
	private static final int[] reversalButtonImageSize = { 196, 250, 78, 100 };
	public static Image correctionButtonImage;
	public static Image correctionButtonImageGrey;
	private static final int[] correctionButtonImageSize = { 136, 250, 55, 100 };
	public static Image lineButtonImage;
	/**
	 * The line image is scaled to a narrow 14 wide by 100 high.
	 */
	private static final int[] lineButtonImageSize = { 35, 250, 14, 100 };
	public static Image csvFileButtonImage;
	public static Image csvFileButtonImageGrey;
	private static final int[] csvFileButtonImageSize = { 167, 250, 69, 100 };
	public static Image abaUpdateButtonImage;
	public static Image abaUpdateButtonImageGrey;
	private static final int[] abaUpdateButtonImageSize = { 157, 250, 63, 100 };
	public static Image settingsButtonImage;
	private static final int[] settingsButtonImageSize = { 190, 250, 76, 100 };

	/**
	 * These two constants pick the target width and height out of every size array. Setting them
	 * to 0 and 1 instead would make every getter scale to the first pair, for example the logo at
	 * 600 by 600.
	 */
	private static final int ADJUSTED_WIDTH_INDEX = 2;
	private static final int ADJUSTED_HEIGHT_INDEX = 3;

	/**
	 * The first call reads and scales the resource, and every later call returns the same cached
	 * Image without any I/O. If the resource is absent, getResource returns null and ImageIO.read
	 * throws IllegalArgumentException rather than IOException. The field then stays null, so the
	 * next call tries the load again.
	 */
	public static Image getLogoButtonImage() throws IOException {
		if (logoButtonImage == null) {
			BufferedImage bfimage = ImageIO.read(
					AchGui.class.getResource("/images/buttons/achgenie-icon-square600.jpg"));
			// Only the scaled Image is kept in the field. SCALE_SMOOTH trades speed for quality,
			// and that cost is paid once per field rather than on each repaint.
			logoButtonImage = bfimage.getScaledInstance(logoButtonImageSize[ADJUSTED_WIDTH_INDEX],
					logoButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return logoButtonImage;
	}

	public static Image getFileButtonImage() throws IOException {
		if (fileButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-file.png"));
			fileButtonImage = bfimage.getScaledInstance(fileButtonImageSize[ADJUSTED_WIDTH_INDEX],
					fileButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return fileButtonImage;
	}

	public static Image getSaveButtonImage() throws IOException {
		if (saveButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-save.png"));
			saveButtonImage = bfimage.getScaledInstance(saveButtonImageSize[ADJUSTED_WIDTH_INDEX],
					saveButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return saveButtonImage;
	}

	/**
	 * Protected, like the other gated colour and grey getters, so code outside this package that
	 * is not a subclass reaches the import artwork through getImportImageIcon, which applies the
	 * feature flag.
	 */
	protected static Image getImportButtonImage() throws IOException {
		if (importButtonImage == null) {
			BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/button-import.png"));
			importButtonImage = bfimage.getScaledInstance(importButtonImageSize[ADJUSTED_WIDTH_INDEX],
					importButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return importButtonImage;
	}

	/**
	 * Grey counterpart of the import image. It is read from the grey folder and cached separately,
	 * so both variants can be held at once after the flag-aware method has been called under each
	 * flag value.
	 */
	protected static Image getImportButtonImageGrey() throws IOException {
		if (importButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/button-import-grey.png"));
			importButtonImageGrey = bfimage.getScaledInstance(importButtonImageSize[ADJUSTED_WIDTH_INDEX],
					importButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return importButtonImageGrey;
	}

	protected static Image getRebalanceButtonImage() throws IOException {
		if (rebalanceButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-rebalance.png"));
			rebalanceButtonImage = bfimage.getScaledInstance(rebalanceButtonImageSize[ADJUSTED_WIDTH_INDEX],
					rebalanceButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return rebalanceButtonImage;
	}

	protected static Image getRebalanceButtonImageGrey() throws IOException {
		if (rebalanceButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-rebalance-grey.png"));
			rebalanceButtonImageGrey = bfimage.getScaledInstance(rebalanceButtonImageSize[ADJUSTED_WIDTH_INDEX],
					rebalanceButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return rebalanceButtonImageGrey;
	}

	protected static Image getRenumberButtonImage() throws IOException {
		if (renumberButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-renumber.png"));
			renumberButtonImage = bfimage.getScaledInstance(renumberButtonImageSize[ADJUSTED_WIDTH_INDEX],
					renumberButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return renumberButtonImage;
	}

	protected static Image getRenumberButtonImageGrey() throws IOException {
		if (renumberButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-renumber-grey.png"));
			renumberButtonImageGrey = bfimage.getScaledInstance(renumberButtonImageSize[ADJUSTED_WIDTH_INDEX],
					renumberButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return renumberButtonImageGrey;
	}

	protected static Image getReturnButtonImage() throws IOException {
		if (returnButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-return.png"));
			returnButtonImage = bfimage.getScaledInstance(returnButtonImageSize[ADJUSTED_WIDTH_INDEX],
					returnButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return returnButtonImage;
	}

	protected static Image getReturnButtonImageGrey() throws IOException {
		if (returnButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-return-grey.png"));
			returnButtonImageGrey = bfimage.getScaledInstance(returnButtonImageSize[ADJUSTED_WIDTH_INDEX],
					returnButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return returnButtonImageGrey;
	}

	protected static Image getReversalButtonImage() throws IOException {
		if (reversalButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-reversal.png"));
			reversalButtonImage = bfimage.getScaledInstance(reversalButtonImageSize[ADJUSTED_WIDTH_INDEX],
					reversalButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return reversalButtonImage;
	}

	protected static Image getReversalButtonImageGrey() throws IOException {
		if (reversalButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-reversal-grey.png"));
			reversalButtonImageGrey = bfimage.getScaledInstance(reversalButtonImageSize[ADJUSTED_WIDTH_INDEX],
					reversalButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return reversalButtonImageGrey;
	}

	protected static Image getCorrectionButtonImage() throws IOException {
		if (correctionButtonImage == null) {
			// The correction artwork is read from button-noc.png and scaled to 55 by 100.
			BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/button-noc.png"));
			correctionButtonImage = bfimage.getScaledInstance(correctionButtonImageSize[ADJUSTED_WIDTH_INDEX],
					correctionButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return correctionButtonImage;
	}

	protected static Image getCorrectionButtonImageGrey() throws IOException {
		if (correctionButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/button-noc-grey.png"));
			correctionButtonImageGrey = bfimage.getScaledInstance(correctionButtonImageSize[ADJUSTED_WIDTH_INDEX],
					correctionButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return correctionButtonImageGrey;
	}

	/**
	 * The line image is public and has no grey variant or flag check, so callers take it directly.
	 */
	public static Image getLineButtonImage() throws IOException {
		if (lineButtonImage == null) {
			BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-line.png"));
			lineButtonImage = bfimage.getScaledInstance(lineButtonImageSize[ADJUSTED_WIDTH_INDEX],
					lineButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return lineButtonImage;
	}

	protected static Image getCsvFileButtonImage() throws IOException {
		if (csvFileButtonImage == null) {
			BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-csv.png"));
			csvFileButtonImage = bfimage.getScaledInstance(csvFileButtonImageSize[ADJUSTED_WIDTH_INDEX],
					csvFileButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return csvFileButtonImage;
	}

	protected static Image getCsvFileButtonImageGrey() throws IOException {
		if (csvFileButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-csv-grey.png"));
			csvFileButtonImageGrey = bfimage.getScaledInstance(csvFileButtonImageSize[ADJUSTED_WIDTH_INDEX],
					csvFileButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return csvFileButtonImageGrey;
	}

	protected static Image getAbaUpdateButtonImage() throws IOException {
		if (abaUpdateButtonImage == null) {
			BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-aba.png"));
			abaUpdateButtonImage = bfimage.getScaledInstance(abaUpdateButtonImageSize[ADJUSTED_WIDTH_INDEX],
					abaUpdateButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return abaUpdateButtonImage;
	}

	protected static Image getAbaUpdateButtonImageGrey() throws IOException {
		if (abaUpdateButtonImageGrey == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-aba-grey.png"));
			abaUpdateButtonImageGrey = bfimage.getScaledInstance(abaUpdateButtonImageSize[ADJUSTED_WIDTH_INDEX],
					abaUpdateButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return abaUpdateButtonImageGrey;
	}

	/**
	 * The settings image, like the logo, file, save and line images, is not tied to a feature flag
	 * and has no grey version.
	 */
	public static Image getSettingsButtonImage() throws IOException {
		if (settingsButtonImage == null) {
			BufferedImage bfimage = ImageIO
					.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-settings.png"));
			settingsButtonImage = bfimage.getScaledInstance(settingsButtonImageSize[ADJUSTED_WIDTH_INDEX],
					settingsButtonImageSize[ADJUSTED_HEIGHT_INDEX], Image.SCALE_SMOOTH);
		}

		return settingsButtonImage;
	}

	/**
	 * The flag is consulted on every call, and each call returns a fresh ImageIcon around the
	 * shared cached Image. For example, with FeatureFlags.IMPORT false, the icon holds
	 * button-import-grey.png scaled to 66 by 100. Any IOException from a first load goes straight
	 * to the caller.
	 */
	public static ImageIcon getImportImageIcon() throws IOException {
		if (FeatureFlags.IMPORT) {
			return new ImageIcon(getImportButtonImage());
		} else {
			return new ImageIcon(getImportButtonImageGrey());
		}
	}

	/**
	 * The REBALANCE flag chooses between the colour and grey rebalance images, which are both 84
	 * by 100.
	 */
	public static ImageIcon getRebalanceImageIcon() throws IOException {
		if (FeatureFlags.REBALANCE) {
			return new ImageIcon(getRebalanceButtonImage());
		} else {
			return new ImageIcon(getRebalanceButtonImageGrey());
		}
	}

	public static ImageIcon getRenumberImageIcon() throws IOException {
		if (FeatureFlags.RENUMBER) {
			return new ImageIcon(getRenumberButtonImage());
		} else {
			return new ImageIcon(getRenumberButtonImageGrey());
		}
	}

	public static ImageIcon getReturnImageIcon() throws IOException {
		if (FeatureFlags.RETURN) {
			return new ImageIcon(getReturnButtonImage());
		} else {
			return new ImageIcon(getReturnButtonImageGrey());
		}
	}

	/**
	 * The reversal icon is gated by the flag named REVERSE, not REVERSAL.
	 */
	public static ImageIcon getReversalImageIcon() throws IOException {
		if (FeatureFlags.REVERSE) {
			return new ImageIcon(getReversalButtonImage());
		} else {
			return new ImageIcon(getReversalButtonImageGrey());
		}
	}

	/**
	 * The correction icon is keyed by the NOC flag and uses the button-noc artwork.
	 */
	public static ImageIcon getCorrectionImageIcon() throws IOException {
		if (FeatureFlags.NOC) {
			return new ImageIcon(getCorrectionButtonImage());
		} else {
			return new ImageIcon(getCorrectionButtonImageGrey());
		}
	}

	/**
	 * The CSV icon is gated by CSV2ACH.
	 */
	public static ImageIcon getCsvFileImageIcon() throws IOException {
		if (FeatureFlags.CSV2ACH) {
			return new ImageIcon(getCsvFileButtonImage());
		} else {
			return new ImageIcon(getCsvFileButtonImageGrey());
		}
	}

	/**
	 * Despite the "File" in its name, this method returns the aba update artwork, selected by the
	 * ABA_UPDATE flag.
	 */
	public static ImageIcon getAbaFileImageIcon() throws IOException {
		if (FeatureFlags.ABA_UPDATE) {
			return new ImageIcon(getAbaUpdateButtonImage());
		} else {
			return new ImageIcon(getAbaUpdateButtonImageGrey());
		}
	}

}
