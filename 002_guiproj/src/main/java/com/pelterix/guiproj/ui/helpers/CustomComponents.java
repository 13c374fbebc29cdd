/*
 * Builds the styled Swing labels, text fields and checkboxes used by the Nacha entry dialogs, and
 * wires each text field to a keystroke filter and a live validator. The text field factories share
 * one sequence: set a 12pt custom font, apply the column count, paint the neutral style, attach a
 * key filter where there is one, then attach a document listener where there is one. Each listener
 * reruns its check on every insert, remove or attribute change. It switches the field between the
 * red and the normal style, may write a short message into a companion label, and ends every path
 * by calling the owning dialog's updateDialogValidityFlag. The ABA variants also consult
 * FeatureFlags, ABALookup and UserSettings, and the check-digit validator reads the text of the
 * ABA field it was given.
 */
package com.pelterix.guiproj.ui.helpers;

import com.pelterix.guiproj.FeatureFlags;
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

@Slf4j
public class CustomComponents {

	/**
	 * The label text is used as given; the font is replaced only when FontHelper supplies one (see
	 * setFont).
	 */
	public static JLabel getCustomLabel(String text) {
		JLabel jlabel = new JLabel(text);
		setFont(jlabel,12f);
		return jlabel;
	}

	/**
	 * Starts with no text; the validators fill it with short status messages such as "Bad format"
	 * or "Valid".
	 */
	public static JLabel getCustomErrorLabel() {
		JLabel jlabel = new JLabel();
		setFont(jlabel,9f);
		jlabel.setForeground(Color.DARK_GRAY);
		return jlabel;
	}

	/**
	 * Typing is limited to digits, and the generic validator checks length and pattern. A column
	 * count of 0 or less keeps JTextField's default width. The field starts in the neutral style
	 * and is only validated once its text first changes, so an empty field looks valid when it is
	 * created.
	 */
	public static NachaJTextField getDigitTextField(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		validationListenerGeneric(dialog, digitField, min,max, customRegularExpression);
		return digitField;
	}

	/**
	 * The check-digit field validates its own text against the current text of
	 * c3_receiving_dfi_id, but only when the check-digit text itself changes. Edits to the ABA
	 * field can reach it through validationListenerWithPartialABAMatchAndCheckDigit, which re-sets
	 * the dialog's check_digit text; jlabel receives the short status messages.
	 */
	public static NachaJTextField getCheckDigitTextFiled(BaseDialog dialog,
			NachaJTextField c3_receiving_dfi_id,JLabel jlabel,  int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		validationListenerCheckDigit(dialog, c3_receiving_dfi_id, jlabel, digitField, min,max, customRegularExpression);
		return digitField;
	}
	
	/**
	 * Digit-only typing, checked by ValidateFullABAField, with jlabel showing either the error or
	 * the ABA status text.
	 */
	public static NachaJTextField getDigitTextFiledWithFullABAMatch(BaseDialog dialog,
			JLabel jlabel,  int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		validationListenerWithFullABAMatch(dialog, digitField, jlabel, min,max, customRegularExpression);
		return digitField;
	}
	
	/**
	 * Same as the full-match variant but uses ValidatePartialABAField and the partial-validation
	 * switches.
	 */
	public static NachaJTextField getDigitTextFiledWithPartialABAMatch(BaseDialog dialog,
			JLabel jlabel,  int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		validationListenerWithPartialABAMatch(dialog, digitField, jlabel, min,max, customRegularExpression);
		return digitField;
	}
	
	/**
	 * Gets the digit filter and styling only; with no document listener the field never turns red
	 * and never notifies a dialog.
	 */
	public static NachaJTextField getDigitTextFiledNoValidation(int columns) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		return digitField;
	}

	/**
	 * The required flag decides how blank text is treated before the date validator is consulted
	 * (see validationListenerDate).
	 */
	public static NachaJTextField getDateTextFiled(BaseDialog dialog, int columns, int min, int max, boolean required, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		validationListenerDate(dialog, digitField, min,max, required, customRegularExpression);
		return digitField;
	}

	public static NachaJTextField getTimeTextFiled(BaseDialog dialog, int columns, int min, int max, boolean required, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalKeyListener(digitField);
		validationListenerTime(dialog, digitField, min,max,required, customRegularExpression);
		return digitField;
	}

	/**
	 * Typing is barely filtered here (see addDigitalDecimalKeyListener), so which values are
	 * accepted rests on the generic validator's min, max and customRegularExpression.
	 */
	public static NachaJTextField getDigitDecimalTextFiled(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addDigitalDecimalKeyListener(digitField);
		validationListenerGeneric(dialog, digitField, min,max, customRegularExpression);
		return digitField;
	}

	/**
	 * No key filter at all: any typed or pasted text goes straight to the generic validator.
	 */
	public static NachaJTextField getGenericTextFiled(BaseDialog dialog, int columns, int min, int max, Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		validationListenerGeneric(dialog, digitField, min,max, customRegularExpression);
		return digitField;
	}

	/**
	 * Only printable characters are accepted at the keyboard, then the generic validator checks
	 * the text.
	 */
	public static NachaJTextField getAlphabetaNumericTextFiled(BaseDialog dialog,
			int columns, int min, int max,  Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addAlphabetaNumericKeyListener(digitField);
		validationListenerGeneric(dialog, digitField, min,max, customRegularExpression);
		return digitField;
	}

	/**
	 * Combines the printable-character filter with the full-ABA validator and its label messages.
	 */
	public static NachaJTextField getAlphabetaNumericTextFiledWithFullABAMatch(BaseDialog dialog,
			JLabel jlabel, int columns, int min, int max,  Optional<String> customRegularExpression) {
		NachaJTextField digitField = new NachaJTextField();
		setFont(digitField,12f);
		if(columns > 0) {
			digitField.setColumns(columns);
		}
		normalForeground(digitField);
		addAlphabetaNumericKeyListener(digitField);
		validationListenerWithFullABAMatch(dialog, digitField, jlabel, min,max, customRegularExpression);
		return digitField;
	}
	
	/**
	 * Gets only the neutral style and border; no listener is attached to the checkbox.
	 */
	public static JCheckBox getCheckBox(BaseDialog dialog,
			JLabel jlabel) {
		JCheckBox checkBox = new JCheckBox();
		normalForeground(checkBox);
		return checkBox;
	}

	// Add a key listener to restrict input to digits
	private static void addDigitalKeyListener(NachaJTextField digitField) {
		// keyTyped sees characters only, so consuming the event drops the character before it
		// reaches the document. Backspace and delete pass so editing still works. Pasted text is
		// inserted through an action rather than keyTyped, so it is not filtered here and only the
		// document listeners see it.
		digitField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
					e.consume();
				}
			}
		});
	}

	// Only the 'n' character is rejected
	private static void addDigitalDecimalKeyListener(NachaJTextField digitField) {
		// Digits and editing keys skip the inner test, and of the remaining characters only 'n' is
		// consumed. Letters such as 'a', or a '.', are inserted and left for the validator to
		// judge.
		digitField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
					if(c=='n') {
						e.consume();
					}
				}
			}
		});
	}

	private static void addAlphabetaNumericKeyListener(NachaJTextField digitField) {
		// Example: a space (32) passes the test, a tab (9) falls below VK_SPACE and is consumed,
		// and DEL (127) is consumed by the explicit check.
		digitField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();

				// Allow printable characters; reject control characters and delete
				if (c >= KeyEvent.VK_SPACE && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
					// Allowed characters: alphabets, digits, spaces, symbols, etc.
				} else {
					// Reject control characters and delete
					e.consume();
				}
			}
		});
	}


	private static void validationListenerGeneric(BaseDialog dialog, NachaJTextField digitField, int min, int max, Optional<String> customRegularExpression) {
		digitField.getDocument().addDocumentListener(new DocumentListener() {
			// One validator instance per field, created with the listener and reused on every
			// edit.
			private ValidateGenericField validationService = new ValidateGenericField();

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

			// The text is passed untrimmed. An empty Optional means valid, and orElse(null) turns
			// the result into a nullable message that drives the style switch.
			private void validate() {
				// Get the text from the digit field
				String text = digitField.getText();

				// Validate the text using the validation service
				Optional<String> validationError = validationService.validate(text,min,max, customRegularExpression);
				String errorMessage = validationError.orElse(null);

				// If there is an error message, show it
				if (errorMessage != null) {
					digitField.setErrorMessage(errorMessage);
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
				} else {
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	private static void validationListenerWithFullABAMatch(BaseDialog dialog, NachaJTextField digitField, JLabel jLabel, int min, int max, Optional<String> customRegularExpression) {
		digitField.getDocument().addDocumentListener(new DocumentListener() {
			// One full-ABA validator per field, reused on every edit.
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
				// Get the text from the digit field
				String text = digitField.getText();

				// Validate the text using the validation service
				Optional<String> validationError = validationService.validate(text,min,max, customRegularExpression);
				String errorMessage = validationError.orElse(null);

				// If there is an error message, show it
				if (errorMessage != null) {
					digitField.setErrorMessage(errorMessage);
					jLabel.setText(errorMessage);
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
				} else {

					// "Valid ABA" is shown only when the feature flag, ABALookup's active state
					// and the user's "ABA-validation-flag" setting all hold. Otherwise the label
					// is emptied, so an earlier error message does not stay visible.
					if(FeatureFlags.ABA_VALIDATION
							&& ABALookup.abaValidationActive
							&& UserSettings.get("ABA-validation-flag", true)
							) {
					jLabel.setText("Valid ABA");
					}else {
						jLabel.setText("");
					}
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}
	
	private static void validationListenerWithPartialABAMatch(BaseDialog dialog, NachaJTextField digitField, JLabel jLabel, int min, int max, Optional<String> customRegularExpression) {
		digitField.getDocument().addDocumentListener(new DocumentListener() {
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
				// Get the text from the digit field
				String text = digitField.getText();

				// Validate the text using the validation service
				Optional<String> validationError = validationService.validate(text,min,max, customRegularExpression);
				String errorMessage = validationError.orElse(null);

				// If there is an error message, show it
				if (errorMessage != null) {
					digitField.setErrorMessage(errorMessage);
					jLabel.setText(errorMessage);
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
				} else {
					// Same rule as the full-match listener, but with the partial-validation
					// feature flag and the "ABA-partial-validation-flag" setting.
					if(FeatureFlags.ABA_VALIDATION_PARTIAL
							&& ABALookup.abaValidationActive
							&& UserSettings.get("ABA-partial-validation-flag", true)
							) {
						jLabel.setText("Valid ABA");
					}else {
						jLabel.setText("");
					}
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}
	
	/**
	 * Public so that a dialog can attach it directly. Unlike the other ABA listeners it validates
	 * inline instead of through a validation class, and then pushes check_digit's text into the
	 * dialog's own check_digit field.
	 */
	public static void validationListenerWithPartialABAMatchAndCheckDigit(BaseDialog dialog, NachaJTextField digitField, JLabel jLabel, NachaJTextField check_digit, int min, int max, Optional<String> customRegularExpression) {
		digitField.getDocument().addDocumentListener(new DocumentListener() {			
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

			// validate() runs first, so the ABA field's style is up to date before the check-digit
			// field is touched. Re-setting the dialog's check_digit text replaces its document
			// content, which fires that field's document listeners, so any check-digit validation
			// there runs again against the ABA just edited. The two dialog types are tested
			// separately because each is cast to reach its own check_digit.
			private void validateAndCheckDigit(DocumentEvent e) {
				validate();
				if(dialog instanceof TransactionDialog) {
					TransactionDialog tdf = (TransactionDialog) dialog;
					log.trace("Invoke Check Digit validation after addValidationListenerWithPartialABAMatch (1)");
					if(tdf.check_digit!=null) {
						tdf.check_digit.setText(check_digit.getText());
					}
				}
				if(dialog instanceof TransactionRawLineDialog) {
					TransactionRawLineDialog tdf = (TransactionRawLineDialog) dialog;
					log.trace("Invoke Check Digit validation after addValidationListenerWithPartialABAMatch (1)");
					if(tdf.check_digit!=null) {
						tdf.check_digit.setText(check_digit.getText());
					}
				}
			}

			// Checks run in the order length, format, lookup, and the first failure returns after
			// styling the field and notifying the dialog.
			private void validate() {
				// Get the text from the digit field
				String text = digitField.getText();

				// Example with min 9 and max 9: "12345" fails here with "Minimum length: 9", and a
				// 10-character entry fails the next check.
				if(text.length() < min) {
					jLabel.setText("Minimum length: " + min);
					digitField.setErrorMessage("ABA length has to be 9");
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}

				if(text.length() > max) {
					jLabel.setText("Maximum length: " + max);
					digitField.setErrorMessage("ABA length has to be 9");
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}
				
				// Without a custom pattern, letters, digits and whitespace are allowed. When min
				// is 0, an empty-string alternative is prepended, so "" matches "^$" and passes; a
				// supplied pattern is used as is, without that alternative.
				String regex =  "^[a-zA-Z0-9\\s]+$";
				if(customRegularExpression.isPresent()) {
					regex = customRegularExpression.get();
				}else {
					if(min == 0) {
						regex = "^$" + "|" + regex;
					}
				}

				// The pattern is compiled again on every edit, and matches() requires the whole
				// text to match.
				Pattern pattern = Pattern.compile(regex);
				if(!pattern.matcher(text).matches()) {
					jLabel.setText("Bad format");
					digitField.setErrorMessage("Bad format: " + text);
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}
				
				// The lookup runs only when all three switches are on. If any of them is off,
				// well-formed text is accepted and the label is cleared.
				if(FeatureFlags.ABA_VALIDATION_PARTIAL
						&& ABALookup.abaValidationActive
						&& UserSettings.get("ABA-partial-validation-flag", true)
						) {
					if(!ABALookup.abaFoundLike(text)){
						jLabel.setText("ABA lookup failed");
						digitField.setErrorMessage("ABA lookup failed: " + text);
						redForeground(digitField);
						updateDialogValidityFlag(dialog);
						return;
					}else {
						jLabel.setText("Valid ABA");
					}
				} else {
					jLabel.setText("");
				}
				normalForeground(digitField);
				updateDialogValidityFlag(dialog);
			}
		});
	}

	private static void validationListenerDate(BaseDialog dialog, NachaJTextField digitField, int min, int max,boolean required, Optional<String> customRegularExpression) {
		digitField.getDocument().addDocumentListener(new DocumentListener() {
			// One date validator per field, reused on every edit.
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
				// Get the text from the digit field
				String text = digitField.getText();

				// Blank means empty or whitespace only. An optional blank field is reset to
				// neutral, and a required blank one is marked red with a fixed message; neither
				// case calls the validator.
				if(!required && StringUtils.isBlank(text)) {
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}

				if(required && StringUtils.isBlank(text)) {
					digitField.setErrorMessage("Passed a blank value for a required field ");
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}

				// Only non-blank text reaches this point, and trimming means that text with
				// leading or trailing spaces is checked without them.
				text = text.trim();

				// Validate the text using the validation service
				Optional<String> validationError = validationService.validate(text,min,max, customRegularExpression);
				String errorMessage = validationError.orElse(null);

				// If there is an error message, show it
				if (errorMessage != null) {
					digitField.setErrorMessage(errorMessage);
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
				} else {
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	/**
	 * Uses the same blank handling and trimming as the date listener, but validates with
	 * ValidateTimeField.
	 */
	private static void validationListenerTime(BaseDialog dialog, NachaJTextField digitField, int min, int max,boolean required, Optional<String> customRegularExpression) {
		digitField.getDocument().addDocumentListener(new DocumentListener() {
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
				// Get the text from the digit field
				String text = digitField.getText();

				if(!required && StringUtils.isBlank(text)) {
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}

				if(required && StringUtils.isBlank(text)) {
					digitField.setErrorMessage("Passed a blank value for a required field ");
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
					return;
				}

				text = text.trim();

				// Validate the text using the validation service
				Optional<String> validationError = validationService.validate(text,min,max, customRegularExpression);
				String errorMessage = validationError.orElse(null);

				// If there is an error message, show it
				if (errorMessage != null) {
					digitField.setErrorMessage(errorMessage);
					redForeground(digitField);
					updateDialogValidityFlag(dialog);
				} else {
					normalForeground(digitField);
					updateDialogValidityFlag(dialog);
				}
			}
		});
	}

	private static void validationListenerCheckDigit(BaseDialog dialog, NachaJTextField c3_receiving_dfi_id, JLabel errorLabel, NachaJTextField field,
			int min, int max, Optional<String> customRegularExpression) {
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

			// Example with min 1, max 1 and no custom pattern: "" fails the minimum check, "12"
			// fails the maximum check, and "7" goes on to the check-digit test. The default
			// pattern here also allows '-'.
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
				String regex =  "^[a-zA-Z0-9\\s-]+$";
				if(customRegularExpression.isPresent()) {
					regex = customRegularExpression.get();
				}else {
					if(min == 0) {
						regex = "^$" + "|" + regex;
					}
				}

				Pattern pattern = Pattern.compile(regex);
				if(!pattern.matcher(text).matches()) {
					field.setErrorMessage("Bad format for check digit: " + text);
					errorLabel.setText("Bad format");
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}

				// The ABA text is read at validation time, so the result reflects whatever the ABA
				// field holds at that moment. Any exception from CheckDigitHelper is logged, its
				// message is shown on both the field and the label, and the field is marked
				// invalid.
				String abaString = c3_receiving_dfi_id.getText();
				try{
					boolean status = CheckDigitHelper.checkDigit(abaString, text);
					if(!status) {
						field.setErrorMessage("Bad check digit: " + text);
						errorLabel.setText("Bad check digit");
						redForeground(field);
						updateDialogValidityFlag(dialog);
						return;
					}
				}catch(Exception e) {
					log.error(e.getMessage());
					field.setErrorMessage(e.getMessage());
					errorLabel.setText(e.getMessage());
					redForeground(field);
					updateDialogValidityFlag(dialog);
					return;
				}
				// "Valid" appears only after the length, format and check-digit tests have all
				// passed.
				errorLabel.setText("Valid");
				normalForeground(field);
				updateDialogValidityFlag(dialog);
			}
		});
	}

	/**
	 * The single point through which every validator notifies the dialog.
	 */
	private static void updateDialogValidityFlag(BaseDialog dialog) {
		 dialog.updateDialogValidityFlag();
	}

	/**
	 * Sets the error text color and a 1px red line. The inner padding of 3px top and bottom and
	 * 5px left and right matches normalForeground, so switching styles does not shift the text.
	 */
	public static void redForeground(JComponent digitField) {
		digitField.setForeground(ColorHelper.COLOR_ERROR_FOREGROUND);
		Border redBorder = BorderFactory.createLineBorder(Color.RED, 1); // Red border with thickness 1
		Border paddingBorder = BorderFactory.createEmptyBorder(3,5,3,5);
		digitField.setBorder(BorderFactory.createCompoundBorder(redBorder, paddingBorder));
	}

	public static void normalForeground(JComponent digitField) {
		digitField.setForeground(ColorHelper.COLOR_NOERROR_FOREGROUND);
		Border redBorder = BorderFactory.createLineBorder(ColorHelper.COLOR_NOERROR_LINE_BORDER, 1);
		Border paddingBorder = BorderFactory.createEmptyBorder(3,5,3,5);
		digitField.setBorder(BorderFactory.createCompoundBorder(redBorder, paddingBorder));
	}
	
	/**
	 * Changes only the background color; the enabled and editable states are untouched.
	 */
	public static void disabledComponent(JComponent digitField) {
		digitField.setBackground(ColorHelper.COLOR_LIGHTER_GREY);
	}
	

	/**
	 * A null font from FontHelper leaves the component's current font in place. This overload is
	 * chosen for JComponent arguments because it is the more specific type, while the Component
	 * overload covers other AWT components.
	 */
	public static void setFont(JComponent digitField, float size) {
		Font customFont = FontHelper.getCustomFont(size);
		if (customFont != null) {
			digitField.setFont(customFont);
		}
	}

	public static void setFont(Component digitField, float size) {
		Font customFont = FontHelper.getCustomFont(size);
		if (customFont != null) {
			digitField.setFont(customFont);
		}
	}
}
