/*
 * Loads button and logo artwork from the classpath, scales each to a fixed size and caches the
 * result in a static field, then wraps some of these images in Swing icons. Every image getter
 * follows the same path: if its field is null it reads the resource with ImageIO, shrinks it with
 * getScaledInstance to the width and height at indexes 2 and 3 of its size array, stores the
 * result and returns the field. The fields are shared, public and static, so whichever caller runs
 * first pays the loading cost and later calls reuse that image. The icon methods at the end check
 * a FeatureFlags boolean to pick between a colour getter and its grey counterpart.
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

/**
 * All members are static, so the cached images live as long as the class and are shared by every
 * window that asks for them.
 */
@Slf4j
public class ButtonsWithIcons {

    public static BufferedImage fileButton;
    /**
     * Stays null until getLogoButtonImage succeeds; because the field is public, any code may
     * assign it, and a non-null value set from outside is returned as is, while resetting it to
     * null makes the next call reload from disk.
     */
    public static Image logoButtonImage;

    /**
     * Each size array is read only at ADJUSTED_WIDTH_INDEX and ADJUSTED_HEIGHT_INDEX, so for the
     * logo the getter asks for a 100 by 100 image.
     */
    private static final int[] logoButtonImageSize = {600, 600, 100, 100};
    /**
     * These two index constants are shared by every size array in the class, so each array must
     * keep the width at position 2 and the height at position 3.
     */
    private static final int ADJUSTED_WIDTH_INDEX = 2;
    private static final int ADJUSTED_HEIGHT_INDEX = 3;


    /**
     * Loads the square logo once and returns the cached 100 by 100 copy on later calls.
     */
    public static Image getLogoButtonImage() throws IOException {
        if (logoButtonImage == null) {
            // The leading slash makes getResource search from the classpath root rather than the
            // package of AchGui; if the file is absent the URL is null and ImageIO.read throws
            // IllegalArgumentException instead of IOException, leaving the field null so a later
            // call tries again.
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/achgenie-icon-square600.jpg"));
            // getScaledInstance returns a new Image and leaves bfimage unchanged; SCALE_SMOOTH
            // favours quality over speed, and the scaled pixels may only be produced once the
            // image is drawn or waited on.
            logoButtonImage = bfimage.getScaledInstance(logoButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                        logoButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return logoButtonImage;
    }

    public static Image fileButtonImage;

    /**
     * Scales the file button to 52 by 100; here 130 to 250 and 52 to 100 give the same
     * width-to-height ratio of 0.52.
     */
    private static final int[] fileButtonImageSize = {130, 250, 52, 100};


    /**
     * Public lazy getter with no grey variant; callers that need it disabled must handle that
     * themselves, since no flag is checked here.
     */
    public static Image getFileButtonImage() throws IOException {
        if (fileButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-file.png"));
            fileButtonImage = bfimage.getScaledInstance(fileButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                        fileButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return fileButtonImage;
    }

    public static Image saveButtonImage;

    /**
     * Holds the same numbers as the file button array but is a separate array, so changing one
     * size does not change the other.
     */
    private static final int[] saveButtonImageSize = {130, 250, 52, 100};

    /**
     * Same lazy load, scale and cache sequence as getFileButtonImage, reading the save artwork and
     * producing a 52 by 100 image.
     */
    public static Image getSaveButtonImage() throws IOException {
        if (saveButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-save.png"));
            saveButtonImage = bfimage.getScaledInstance(saveButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                        saveButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return saveButtonImage;
    }

    /**
     * Colour and grey versions are cached in separate fields, so showing one never loads the
     * other.
     */
    public static Image importButtonImage;
    public static Image importButtonImageGrey;

    /**
     * Used by both the colour and grey import getters, so both versions come out at 66 by 100 and
     * swapping one for the other keeps the button the same size.
     */
    private static final int[] importButtonImageSize = {166, 250, 66, 100};

    /**
     * Protected, so code outside this package and its subclasses reaches this image through
     * getImportImageIcon rather than directly.
     */
    protected static Image getImportButtonImage() throws IOException {
        if (importButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/button-import.png"));
            importButtonImage = bfimage.getScaledInstance(importButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                          importButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return importButtonImage;
    }

    /**
     * Reads from the grey subfolder; if that file fails to load, only the grey field stays null
     * and the colour cache is unaffected.
     */
    protected static Image getImportButtonImageGrey() throws IOException {
        if (importButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/button-import-grey.png"));
            importButtonImageGrey = bfimage.getScaledInstance(importButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                              importButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return importButtonImageGrey;
    }

    public static Image rebalanceButtonImage;
    public static Image rebalanceButtonImageGrey;

    /**
     * Rebalance images are scaled to 84 by 100, shared by the colour and grey getters below.
     */
    private static final int[] rebalanceButtonImageSize = {210, 250, 84, 100};

    /**
     * Loads and caches the colour rebalance image on first call.
     */
    protected static Image getRebalanceButtonImage() throws IOException {
        if (rebalanceButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-rebalance.png"));
            rebalanceButtonImage = bfimage.getScaledInstance(rebalanceButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                             rebalanceButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return rebalanceButtonImage;
    }

    /**
     * Grey counterpart of getRebalanceButtonImage, returned by getRebalanceImageIcon when its flag
     * is false.
     */
    protected static Image getRebalanceButtonImageGrey() throws IOException {
        if (rebalanceButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-rebalance-grey.png"));
            rebalanceButtonImageGrey = bfimage.getScaledInstance(rebalanceButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                                 rebalanceButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return rebalanceButtonImageGrey;
    }

    public static Image renumberButtonImage;
    public static Image renumberButtonImageGrey;

    /**
     * Renumber images are scaled to 78 by 100 for both variants.
     */
    private static final int[] renumberButtonImageSize = {194, 250, 78, 100};

    /**
     * Lazily loads the colour renumber image.
     */
    protected static Image getRenumberButtonImage() throws IOException {
        if (renumberButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-renumber.png"));
            renumberButtonImage = bfimage.getScaledInstance(renumberButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                            renumberButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return renumberButtonImage;
    }

    /**
     * Lazily loads the grey renumber image from the grey subfolder at the same 78 by 100 size.
     */
    protected static Image getRenumberButtonImageGrey() throws IOException {
        if (renumberButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-renumber-grey.png"));
            renumberButtonImageGrey = bfimage.getScaledInstance(renumberButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                                renumberButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return renumberButtonImageGrey;
    }

    public static Image returnButtonImage;
    public static Image returnButtonImageGrey;

    /**
     * Return images are scaled to 69 by 100.
     */
    private static final int[] returnButtonImageSize = {167, 249, 69, 100};

    /**
     * Lazily loads the colour return image.
     */
    protected static Image getReturnButtonImage() throws IOException {
        if (returnButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-return.png"));
            returnButtonImage = bfimage.getScaledInstance(returnButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                          returnButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return returnButtonImage;
    }

    /**
     * Lazily loads the grey return image, used when FeatureFlags.RETURN is false.
     */
    protected static Image getReturnButtonImageGrey() throws IOException {
        if (returnButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-return-grey.png"));
            returnButtonImageGrey = bfimage.getScaledInstance(returnButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                              returnButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return returnButtonImageGrey;
    }

    public static Image reversalButtonImage;
    public static Image reversalButtonImageGrey;

    /**
     * Reversal images are scaled to 78 by 100, the same height as every other button here.
     */
    private static final int[] reversalButtonImageSize = {196, 250, 78, 100};

    /**
     * Lazily loads the colour reversal image.
     */
    protected static Image getReversalButtonImage() throws IOException {
        if (reversalButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-reversal.png"));
            reversalButtonImage = bfimage.getScaledInstance(reversalButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                            reversalButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return reversalButtonImage;
    }

    /**
     * Lazily loads the grey reversal image.
     */
    protected static Image getReversalButtonImageGrey() throws IOException {
        if (reversalButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-reversal-grey.png"));
            reversalButtonImageGrey = bfimage.getScaledInstance(reversalButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                                reversalButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return reversalButtonImageGrey;
    }

    public static Image correctionButtonImage;
    public static Image correctionButtonImageGrey;

    /**
     * Correction images are scaled to 55 by 100.
     */
    private static final int[] correctionButtonImageSize = {136, 250, 55, 100};

    /**
     * Reads button-noc.png rather than a file named after correction, so renaming the resource
     * means changing this path.
     */
    protected static Image getCorrectionButtonImage() throws IOException {
        if (correctionButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/button-noc.png"));
            correctionButtonImage = bfimage.getScaledInstance(correctionButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                              correctionButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return correctionButtonImage;
    }

    /**
     * Reads button-noc-grey.png from the grey subfolder at the same 55 by 100 size.
     */
    protected static Image getCorrectionButtonImageGrey() throws IOException {
        if (correctionButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/button-noc-grey.png"));
            correctionButtonImageGrey = bfimage.getScaledInstance(correctionButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                                  correctionButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return correctionButtonImageGrey;
    }

    public static Image reinitiateButtonImage;
    public static Image reinitiateButtonImageGrey;

    /**
     * Reinitiate images are scaled to 96 by 100, the widest of the feature buttons.
     */
    private static final int[] reinitiateButtonImageSize = {241, 250, 96, 100};

    /**
     * Lazily loads the colour reinitiate image.
     */
    protected static Image getReinitiateButtonImage() throws IOException {
        if (reinitiateButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-reinitiate.png"));
            reinitiateButtonImage = bfimage.getScaledInstance(reinitiateButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                              reinitiateButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return reinitiateButtonImage;
    }

    /**
     * Lazily loads the grey reinitiate image.
     */
    protected static Image getReinitiateButtonImageGrey() throws IOException {
        if (reinitiateButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-reinitiate-grey.png"));
            reinitiateButtonImageGrey = bfimage.getScaledInstance(reinitiateButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                                  reinitiateButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return reinitiateButtonImageGrey;
    }

    public static Image reclaimButtonImage;
    public static Image reclaimButtonImageGrey;

    /**
     * Reclaim images are scaled to 79 by 100.
     */
    private static final int[] reclaimButtonImageSize = {198, 250, 79, 100};

    /**
     * Lazily loads the colour reclaim image.
     */
    protected static Image getReclaimButtonImage() throws IOException {
        if (reclaimButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-reclaim.png"));
            reclaimButtonImage = bfimage.getScaledInstance(reclaimButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                           reclaimButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return reclaimButtonImage;
    }

    /**
     * Lazily loads the grey reclaim image.
     */
    protected static Image getReclaimButtonImageGrey() throws IOException {
        if (reclaimButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-reclaim-grey.png"));
            reclaimButtonImageGrey = bfimage.getScaledInstance(reclaimButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                               reclaimButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return reclaimButtonImageGrey;
    }

    public static Image lineButtonImage;

    /**
     * The line image is scaled to 14 by 100, far narrower than the buttons but the same height, so
     * it can sit between them in a row.
     */
    private static final int[] lineButtonImageSize = {35, 250, 14, 100};

    /**
     * Public getter with no grey variant; loads and caches the line image like the others.
     */
    public static Image getLineButtonImage() throws IOException {
        if (lineButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-line.png"));
            lineButtonImage = bfimage.getScaledInstance(lineButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                        lineButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return lineButtonImage;
    }

    public static Image csvFileButtonImage;
    public static Image csvFileButtonImageGrey;

    /**
     * CSV images are scaled to 69 by 100.
     */
    private static final int[] csvFileButtonImageSize = {167, 250, 69, 100};

    /**
     * Lazily loads the colour CSV image.
     */
    protected static Image getCsvFileButtonImage() throws IOException {
        if (csvFileButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-csv.png"));
            csvFileButtonImage = bfimage.getScaledInstance(csvFileButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                           csvFileButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return csvFileButtonImage;
    }

    /**
     * Lazily loads the grey CSV image.
     */
    protected static Image getCsvFileButtonImageGrey() throws IOException {
        if (csvFileButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-csv-grey.png"));
            csvFileButtonImageGrey = bfimage.getScaledInstance(csvFileButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                               csvFileButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return csvFileButtonImageGrey;
    }

    public static Image abaUpdateButtonImage;
    public static Image abaUpdateButtonImageGrey;

    /**
     * ABA update images are scaled to 69 by 100.
     */
    private static final int[] abaUpdateButtonImageSize = {157, 250, 69, 100};

    /**
     * Lazily loads the colour ABA update image.
     */
    protected static Image getAbaUpdateButtonImage() throws IOException {
        if (abaUpdateButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-aba.png"));
            abaUpdateButtonImage = bfimage.getScaledInstance(abaUpdateButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                             abaUpdateButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return abaUpdateButtonImage;
    }

    /**
     * Lazily loads the grey ABA update image.
     */
    protected static Image getAbaUpdateButtonImageGrey() throws IOException {
        if (abaUpdateButtonImageGrey == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/grey/nachatech-new-design-aba-grey.png"));
            abaUpdateButtonImageGrey = bfimage.getScaledInstance(abaUpdateButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                                 abaUpdateButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return abaUpdateButtonImageGrey;
    }

    public static Image settingsButtonImage;

    /**
     * The settings image is scaled to 76 by 100.
     */
    private static final int[] settingsButtonImageSize = {190, 250, 76, 100};


    /**
     * Public getter with no grey variant, so the settings image is shown in colour whatever the
     * flags say.
     */
    public static Image getSettingsButtonImage() throws IOException {
        if (settingsButtonImage == null) {
            BufferedImage bfimage = ImageIO.read(AchGui.class.getResource("/images/buttons/nachatech-new-design-settings.png"));
            settingsButtonImage = bfimage.getScaledInstance(settingsButtonImageSize[ADJUSTED_WIDTH_INDEX],
                                                            settingsButtonImageSize[ADJUSTED_HEIGHT_INDEX], BufferedImage.SCALE_SMOOTH);
        }
        return settingsButtonImage;
    }


    // Icons below are shown in colour when the feature is enabled, otherwise greyed out.
    public static ImageIcon getImportImageIcon() throws IOException {
        // The flag is read on every call, so if it changes at runtime a later call returns the
        // other variant, while images already cached stay in memory.
        if (FeatureFlags.IMPORT) {
            // Each call builds a new ImageIcon around the shared cached Image; the ImageIcon
            // constructor waits for the image to finish loading, which forces the deferred scaling
            // to run.
            return new ImageIcon(getImportButtonImage());
        } else {
            return new ImageIcon(getImportButtonImageGrey());
        }
    }

    /**
     * Picks the colour or grey rebalance image from FeatureFlags.REBALANCE; only the chosen
     * variant is loaded.
     */
    public static ImageIcon getRebalanceImageIcon() throws IOException {
        if (FeatureFlags.REBALANCE) {
            return new ImageIcon(getRebalanceButtonImage());
        } else {
            return new ImageIcon(getRebalanceButtonImageGrey());
        }
    }

    /**
     * Picks the renumber variant from FeatureFlags.RENUMBER.
     */
    public static ImageIcon getRenumberImageIcon() throws IOException {
        if (FeatureFlags.RENUMBER) {
            return new ImageIcon(getRenumberButtonImage());
        } else {
            return new ImageIcon(getRenumberButtonImageGrey());
        }
    }

    /**
     * Picks the return variant from FeatureFlags.RETURN.
     */
    public static ImageIcon getReturnImageIcon() throws IOException {
        if (FeatureFlags.RETURN) {
            return new ImageIcon(getReturnButtonImage());
        } else {
            return new ImageIcon(getReturnButtonImageGrey());
        }
    }

    /**
     * The flag consulted here is FeatureFlags.REVERSE, not a flag named after reversal.
     */
    public static ImageIcon getReversalImageIcon() throws IOException {
        if (FeatureFlags.REVERSE) {
            return new ImageIcon(getReversalButtonImage());
        } else {
            return new ImageIcon(getReversalButtonImageGrey());
        }
    }

    /**
     * FeatureFlags.NOC decides between the two correction images read from the button-noc files.
     */
    public static ImageIcon getCorrectionImageIcon() throws IOException {
        if (FeatureFlags.NOC) {
            return new ImageIcon(getCorrectionButtonImage());
        } else {
            return new ImageIcon(getCorrectionButtonImageGrey());
        }
    }

    /**
     * Picks the reinitiate variant from FeatureFlags.REINITIATE.
     */
    public static ImageIcon getReinitiateImageIcon() throws IOException {
        if (FeatureFlags.REINITIATE) {
            return new ImageIcon(getReinitiateButtonImage());
        } else {
            return new ImageIcon(getReinitiateButtonImageGrey());
        }
    }

    /**
     * Picks the reclaim variant from FeatureFlags.RECLAIM.
     */
    public static ImageIcon getReclaimImageIcon() throws IOException {
        if (FeatureFlags.RECLAIM) {
            return new ImageIcon(getReclaimButtonImage());
        } else {
            return new ImageIcon(getReclaimButtonImageGrey());
        }
    }

    /**
     * FeatureFlags.CSV2ACH decides between the colour and grey CSV images.
     */
    public static ImageIcon getCsvFileImageIcon() throws IOException {
        if (FeatureFlags.CSV2ACH) {
            return new ImageIcon(getCsvFileButtonImage());
        } else {
            return new ImageIcon(getCsvFileButtonImageGrey());
        }
    }

    /**
     * Named for an ABA file but uses FeatureFlags.ABA_UPDATE and the ABA update images; any
     * IOException from the chosen getter passes straight to the caller.
     */
    public static ImageIcon getAbaFileImageIcon() throws IOException {
        if (FeatureFlags.ABA_UPDATE) {
            return new ImageIcon(getAbaUpdateButtonImage());
        } else {
            return new ImageIcon(getAbaUpdateButtonImageGrey());
        }
    }
}
