package com.pelterix.guiproj.ui.helpers;

import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.delegate.CheckDigitHelper;
import com.pelterix.guiproj.delegate.aba.ABALookup;
import com.pelterix.guiproj.delegate.validation.ValidateDateField;
import com.pelterix.guiproj.delegate.validation.ValidateFullABAField;
import com.pelterix.guiproj.delegate.validation.ValidateGenericField;
import com.pelterix.guiproj.delegate.validation.ValidatePartialABAField;
import com.pelterix.guiproj.delegate.validation.ValidateTimeField;
import com.pelterix.guiproj.ui.dialog.BaseDialog;
import com.pelterix.guiproj.ui.dialog.NachaJTextField;
import com.pelterix.guiproj.ui.dialog.rawline.TransactionRawLineDialog;
import com.pelterix.guiproj.ui.dialog.standard.TransactionDialog;
import com.pelterix.guiproj.util.UserSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and the class keeps no state of its own; a field built here is tied to
 * the rest of the program only through the dialog and labels passed in.
 */
@Slf4j
public class CustomComponents {
	/**
	 * If FontHelper returns no font, the look-and-feel default font stays in place.
	 */
	public static JLabel getCustomLabel(String text) {
		JLabel label = new JLabel(text);
		setFont(label, 12);
		return label;
	}

	/**
	 * Starts empty; the ABA and check-digit listeners write their failure text, or 'Valid' or
	 * 'Valid ABA', into a label made here.
	 */
	public static JLabel getCustomErrorLabel() {
		JLabel label = new JLabel();
		setFont(label, 9);
		label.setForeground(Color.DARK_GRAY);
		return label;
	}

	/**
	 * The listener is attached after normalForeground, so nothing is validated until the first
	 * edit: an empty field looks normal, and the dialog is not notified until the user types or
	 * setText is called.
	 */
	public static NachaJTextField getDigitTextField(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		// A non-positive count leaves the field's own column setting, so the layout decides the
		// width.
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		validationListenerGeneric(dialog, field, min, max, customRegularExpression);
		return field;
	}
	
	/**
	 * The validator reads c3_receiving_dfi_id's text only when this field changes, so editing the
	 * ABA field alone does not recheck this one unless something rewrites this field's text, as
	 * validationListenerWithPartialABAMatchAndCheckDigit does.
	 */
	public static NachaJTextField getCheckDigitTextFiled(BaseDialog dialog, NachaJTextField c3_receiving_dfi_id, JLabel errorLabel, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		validationListenerCheckDigit(dialog, c3_receiving_dfi_id, errorLabel, field, min, max, customRegularExpression) ;
		return field;
	}
		
	public static NachaJTextField getDigitTextFiledWithFullABAMatch(BaseDialog dialog, JLabel errorLabel, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		validationListenerWithFullABAMatch(dialog, field, errorLabel, min, max, customRegularExpression);
		return field;
	}

	public static NachaJTextField getDigitTextFiledWithPartialABAMatch(BaseDialog dialog, JLabel errorLabel, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		validationListenerWithPartialABAMatch(dialog, field, errorLabel, min, max, customRegularExpression);
		return field;
	}

	/**
	 * Only filters keystrokes; with no document listener attached, this field never triggers the
	 * dialog's validity update.
	 */
	public static NachaJTextField getDigitTextFiledNoValidation(int columns) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		return field;
	}

	/**
	 * The digit-only key filter applies here too, so separators such as '/' cannot be typed, only
	 * pasted; with required false, a blank field passes without reaching the validator.
	 */
	public static NachaJTextField getDateTextFiled(BaseDialog dialog, int columns, int min, int max, boolean required, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		validationListenerDate(dialog, field, min, max, required, customRegularExpression);
		return field;
	}

	public static NachaJTextField getTimeTextFiled(BaseDialog dialog, int columns, int min, int max, boolean required, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalKeyListener(field);
		validationListenerTime(dialog, field, min, max, required, customRegularExpression);
		return field;
	}

	/**
	 * Same as getDigitTextField except that '.' is also accepted from the keyboard.
	 */
	public static NachaJTextField getDigitDecimalTextFiled(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addDigitalDecimalKeyListener(field);
		validationListenerGeneric(dialog, field, min, max, customRegularExpression);
		return field;
	}

	/**
	 * With no key filter, any typed or pasted text goes straight to ValidateGenericField.
	 */
	public static NachaJTextField getGenericTextFiled(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		validationListenerGeneric(dialog, field, min, max, customRegularExpression);
		return field;
	}

	public static NachaJTextField getAlphabetaNumericTextFiled(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addAlphabetaNumericKeyListener(field);
		validationListenerGeneric(dialog, field, min, max, customRegularExpression);
		return field;
	}

	public static NachaJTextField getAlphabetaNumericTextFiledWithFullABAMatch(BaseDialog dialog, JLabel errorLabel, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField field = new NachaJTextField();
		setFont(field, 12);
		if (columns > 0) {
			field.setColumns(columns);
		}
		normalForeground(field);
		addAlphabetaNumericKeyListener(field);
		validationListenerWithFullABAMatch(dialog, field, errorLabel, min, max, customRegularExpression);
		return field;
	}

	/**
	 * Styles a checkbox with the no-error colour and border; no listener or validation is
	 * attached.
	 */
	public static JCheckBox getCheckBox(BaseDialog dialog, JLabel errorLabel) {
		JCheckBox cb = new JCheckBox();
		normalForeground(cb);
		return cb;
	}
	
	/**
	 * Key filters act only on keyTyped; pasted text and setText go straight into the document,
	 * which is why every validating field also has a document listener.
	 */
	private static void addDigitalKeyListener(NachaJTextField field) {
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// Character.isDigit also accepts digits of other Unicode scripts; the backspace
				// (8) and delete (127) characters are let through as well.
				if (!((Character.isDigit(c) || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE))) {
					e.consume();
				}
			}
		});
	}

	private static void addDigitalDecimalKeyListener(NachaJTextField field) {
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// The '.' test sits outside the negation, so an event is consumed only when the
				// character is neither a digit, backspace, delete nor '.'; nothing limits how many
				// dots can be typed.
				if (!(Character.isDigit(c) || c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE)
						&& c != '.') {
					e.consume();
				}
			}
		});
	}

	private static void addAlphabetaNumericKeyListener(NachaJTextField field) {
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				int intValue = (int) c;
				// Keeps characters at or above 32 except delete (127); control characters such as
				// tab (9) and newline (10) are consumed, and backspace (8) already falls below 32.
				if (!(intValue >= 32 && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE)) {
					e.consume();
				}
			}
		});
	}

	private static void validationListenerGeneric(BaseDialog dialog, NachaJTextField field, int min, int max, Optional<String> customRegularExpression) {
		// Each field gets its own validator instance, created when its listener is built.
		field.getDocument().addDocumentListener(new DocumentListener() {
			private ValidateGenericField validationService = new ValidateGenericField();

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			// Plain-text documents do not fire changedUpdate; it is routed to the same check so
			// attribute changes are covered too.
			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}

			// Every insert and removal revalidates the whole text, and updateDialogValidityFlag
			// comes last in both branches so the dialog recomputes only after this field's colour
			// and message are set.
			private void validate() {
				String text = field.getText();
				Optional<String> validationError = validationService.validate(text, min, max, customRegularExpression);
				if (validationError.isPresent()) {
					field.setErrorMessage(validationError.get());
					redForeground(field);
					updateDialogValidityFlag(dialog);
				} else {
					normalForeground(field);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}
	
	private static void validationListenerWithFullABAMatch(BaseDialog dialog, NachaJTextField field, JLabel errorLabel, int min, int max, Optional<String> customRegularExpression) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			private ValidateFullABAField validationService = new ValidateFullABAField();

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}

			private void validate() {
				String text = field.getText();
				Optional<String> validationError = validationService.validate(text, min, max, customRegularExpression);
				if (validationError.isPresent()) {
					field.setErrorMessage(validationError.get());
					errorLabel.setText(validationError.get());
					redForeground(field);
					updateDialogValidityFlag(dialog);
				} else {
					// After a format pass, 'Valid ABA' is shown only when all three switches are
					// on: the ABA_VALIDATION flag, ABALookup.abaValidationActive, and the
					// 'ABA-validation-flag' user setting read with true as its default; otherwise
					// the label is cleared.
					if(FeatureFlags.ABA_VALIDATION && ABALookup.abaValidationActive == true && UserSettings.get("ABA-validation-flag", true)) {
						errorLabel.setText("Valid ABA");
					} else {
						errorLabel.setText("");
					}
					normalForeground(field);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	private static void validationListenerWithPartialABAMatch(BaseDialog dialog, NachaJTextField field, JLabel errorLabel, int min, int max, Optional<String> customRegularExpression) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			private ValidatePartialABAField validationService = new ValidatePartialABAField();

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}

			private void validate() {
				String text = field.getText();
				Optional<String> validationError = validationService.validate(text, min, max, customRegularExpression);
				if (validationError.isPresent()) {
					field.setErrorMessage(validationError.get());
					errorLabel.setText(validationError.get());
					redForeground(field);
					updateDialogValidityFlag(dialog);
				} else {
					// Same gate as the full-ABA listener, but using ABA_VALIDATION_PARTIAL and the
					// 'ABA-partial-validation-flag' setting.
					if(FeatureFlags.ABA_VALIDATION_PARTIAL && ABALookup.abaValidationActive == true && UserSettings.get("ABA-partial-validation-flag", true)) {
						errorLabel.setText("Valid ABA");
					} else {
						errorLabel.setText("");
					}
					normalForeground(field);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	/**
	 * Unlike the other listeners, this one is public and is attached by callers to a field they
	 * already hold; it validates inline rather than through a delegate class.
	 */
	public static void validationListenerWithPartialABAMatchAndCheckDigit(BaseDialog dialog, NachaJTextField field, JLabel errorLabel, NachaJTextField check_digit, int min, int max, Optional<String> customRegularExpression) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				validateAndCheckDigit(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validateAndCheckDigit(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validateAndCheckDigit(e);
			}

			// validate runs first so the ABA field's colour and label are settled before the check
			// digit is rewritten; setText replaces the target's content even when the text is
			// unchanged, which fires that field's document listeners so a check-digit listener
			// there reruns against the new ABA.
			private void validateAndCheckDigit(DocumentEvent e) {
				validate();
				// Only these two dialog types are refreshed; any other BaseDialog gets validation
				// without the check-digit rewrite.
				if(dialog instanceof TransactionDialog) {
					TransactionDialog tdf = (TransactionDialog)dialog;
					log.trace("Invoke Check Digit validation after addValidationListenerWithPartialABAMatch (1)");
					if(tdf.check_digit != null) {
						tdf.check_digit.setText(check_digit.getText());
					}
				}
				if(dialog instanceof TransactionRawLineDialog) {

					TransactionRawLineDialog tdf = (TransactionRawLineDialog)dialog;
					log.trace("Invoke Check Digit validation after addValidationListenerWithPartialABAMatch (1)");
					if(tdf.check_digit != null) {
						tdf.check_digit.setText(check_digit.getText());
					}
				}
			}
			
			private void validate() {
				String text = field.getText();
				
				// Length is checked before format: with min 9 and max 9, '12345' stops here with
				// 'Minimum length: 9', and neither the regex nor the lookup runs.
				if(text.length() < min) {
					errorLabel.setText("Minimum length: " + min);
					field.setErrorMessage("ABA length has to be 9");
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				if(text.length() > max) {
					errorLabel.setText("Maximum length: " + max);
					field.setErrorMessage("ABA length has to be 9");
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				// Default pattern: one or more letters, digits or whitespace characters.
				String regex = "^[a-zA-Z0-9\\s]+$";

				if (customRegularExpression.isPresent()) {
					regex = customRegularExpression.get();
				} else if (min == 0) {
					regex = "^$|" + regex;
				}
				Pattern pattern = Pattern.compile(regex);
				if (!pattern.matcher(text).matches()) {
					errorLabel.setText("Bad format");
					field.setErrorMessage("Bad format: " + text);
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				
				// The lookup runs only when all three switches are on; otherwise any text that
				// passed the length and format checks counts as valid, and the label is cleared.
				if(FeatureFlags.ABA_VALIDATION_PARTIAL && ABALookup.abaValidationActive == true && UserSettings.get("ABA-partial-validation-flag", true)) {
					boolean isValidABA = ABALookup.abaFoundLike(text);
					if(!isValidABA) {
						errorLabel.setText("ABA lookup failed");
						field.setErrorMessage("ABA lookup failed: " + text);
						redForeground(field);
						updateDialogValidityFlag(dialog);
						return;
					}
					errorLabel.setText("Valid ABA");
				} else {
					errorLabel.setText("");
				}
				normalForeground(field);
				updateDialogValidityFlag(dialog);
			}
		});
	}

	private static void validationListenerDate(BaseDialog dialog, NachaJTextField field, int min, int max, boolean required, Optional<String> customRegularExpression) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			private ValidateDateField validationService = new ValidateDateField();

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}

			private void validate() {
				String text = field.getText();
				// StringUtils.isBlank treats empty and whitespace-only text as blank, so an
				// optional field holding '   ' passes without reaching the validator.
				if (!required && (StringUtils.isBlank(text))) {
					normalForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				if (required && (StringUtils.isBlank(text))) {
					field.setErrorMessage("Passed a blank value for a required field ");
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				// Trimming happens after the blank checks, so ' 1230 ' reaches the validator as
				// '1230', and the min and max limits apply to the trimmed text.
				text = text.trim();
				Optional<String> validationError = validationService.validate(text, min, max, customRegularExpression);
				if (validationError.isPresent()) {
					field.setErrorMessage(validationError.get());
					redForeground(field);
					updateDialogValidityFlag(dialog);
				} else {
					normalForeground(field);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	private static void validationListenerTime(BaseDialog dialog, NachaJTextField field, int min, int max, boolean required, Optional<String> customRegularExpression) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			private ValidateTimeField validationService = new ValidateTimeField();

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}

			private void validate() {
				String text = field.getText();
				// Same blank and trim handling as the date listener.
				if (!required && (StringUtils.isBlank(text))) {
					normalForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				if (required && (StringUtils.isBlank(text))) {
					field.setErrorMessage("Passed a blank value for a required field ");
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				text = text.trim();
				Optional<String> validationError = validationService.validate(text, min, max, customRegularExpression);
				if (validationError.isPresent()) {
					field.setErrorMessage(validationError.get());
					redForeground(field);
					updateDialogValidityFlag(dialog);
				} else {
					normalForeground(field);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	private static void validationListenerCheckDigit(BaseDialog dialog, NachaJTextField c3_receiving_dfi_id,
			JLabel errorLabel, NachaJTextField field, int min, int max,
			Optional<String> customRegularExpression) {
		field.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}

			// Checks run in order: length, then pattern, then the check against the ABA; each
			// failure returns after notifying the dialog, so only the first problem is shown.
			private void validate() {
				String text = field.getText();
				if(text.length() < min) {
					errorLabel.setText("Minimum length: " + min);
					field.setErrorMessage("Minimum length: " + min);
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				if(text.length() > max) {
					errorLabel.setText("Maximum length: " + max);
					field.setErrorMessage("Maximum length: " + max);
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				// Unlike the partial-ABA default, this pattern also allows '-'.
				String regex = "^[a-zA-Z0-9\\s-]+$";

				if (customRegularExpression.isPresent()) {
					regex = customRegularExpression.get();
				} else if (min == 0) {
					regex = "^$|" + regex;
				}
				Pattern pattern = Pattern.compile(regex);
				if (!pattern.matcher(text).matches()) {
					field.setErrorMessage("Bad format for check digit: " + text);
					errorLabel.setText("Bad format");
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				// The ABA text is read from the other field at this moment, so the check uses
				// whatever that field currently holds, even if that field is itself flagged
				// invalid.
				String abaString = c3_receiving_dfi_id.getText();
				try {
					boolean status = CheckDigitHelper.checkDigit(abaString, text);
					if(!status) {
						field.setErrorMessage("Bad check digit: " + text);
						errorLabel.setText("Bad check digit");
						redForeground(field);
						updateDialogValidityFlag(dialog);
						return;
					}
				} catch (Exception e) {
					log.error(e.getMessage());
					field.setErrorMessage(e.getMessage());
					errorLabel.setText(e.getMessage());
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				errorLabel.setText("Valid");
				normalForeground(field);
				updateDialogValidityFlag(dialog);
			}
		});
	}
	
	private static void updateDialogValidityFlag(BaseDialog dialog) {
		dialog.updateDialogValidityFlag();
	}

	/**
	 * The inner empty border adds 3 px of padding at top and bottom and 5 px at left and right;
	 * the red and normal styles share this padding, so switching state neither shifts the text nor
	 * resizes the field.
	 */
	public static void redForeground(JComponent component) {
		component.setForeground(ColorHelper.COLOR_ERROR_FOREGROUND);
		Border border = BorderFactory.createLineBorder(Color.RED, 1);
		component.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(3, 5, 3, 5)));
	}

	public static void normalForeground(JComponent component) {
		component.setForeground(ColorHelper.COLOR_NOERROR_FOREGROUND);
		Border border = BorderFactory.createLineBorder(ColorHelper.COLOR_NOERROR_LINE_BORDER, 1);
		component.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(3, 5, 3, 5)));
	}

	/**
	 * Only the background changes; the enabled and editable states are left as they are.
	 */
	public static void disabledComponent(JComponent component) {
		component.setBackground(ColorHelper.COLOR_LIGHTER_GREY);
	}

	public static void setFont(JComponent component, float size) {
		Font font = FontHelper.getCustomFont(size);
		if (font != null) {
			component.setFont(font);
		}
	}

	/**
	 * Overload for plain AWT components; a call with a JComponent resolves to the more specific
	 * overload above, which behaves the same.
	 */
	public static void setFont(Component component, float size) {
		Font font = FontHelper.getCustomFont(size);
		if (font != null) {
			component.setFont(font);
		}
	}

}
