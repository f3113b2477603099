/*
 * Drag-and-drop handler that turns dropped text into phone numbers to call. canImport accepts
 * string data only while the controller can place calls. importData runs process, which reads the
 * string and passes it to processContent; that method splits it into lines and words and tags
 * 10-digit numbers, or 11-digit numbers starting with 1, as BigInteger entries. display dials
 * directly when exactly one number results, otherwise it loads the rows into the DialOptionF
 * window.
 */
package com.dranetor.presence;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.TransferHandler;

public class PhoneTransferHandler extends TransferHandler {
	static final Logger log = Logger.getLogger(PhoneTransferHandler.class.getCanonicalName());
	
	Config cfg;
	CallScape controller;
	DialOptionF dialOption;
	/**
	 * Set on every processContent call and passed to the dial option window along with the rows it
	 * describes.
	 */
	boolean tabbedContent;

	PhoneTransferHandler(Config cfg, CallScape controller) {
		this.cfg = cfg;
		this.controller = controller;
		this.dialOption = new DialOptionF(controller);
	}

	public Icon getVisualRepresentation(Transferable t) {
		return Constant.idle;
	}

	/**
	 * Logs every flavor; with full set, it also reads each value and its class. An InputStream is
	 * read in one piece through the "\A" delimiter. A failure on one flavor is logged and the loop
	 * moves on.
	 */
	void debug(Transferable t, boolean full) {
		StringBuffer buffer = new StringBuffer();
		DataFlavor[] flavors = t.getTransferDataFlavors();
		for (DataFlavor f : flavors) {
			try {
				buffer.append("\nflavor: ").append(f);
				if (full) {
					Object o = t.getTransferData(f);
					buffer.append("\tclass: ").append(o.getClass());

					if (o instanceof InputStream) {
						InputStream in = (InputStream) o;
						Scanner s = new Scanner(in).useDelimiter("\\A");
						buffer.append("\to: ").append(s.hasNext() ? s.next() : "");
					} else {
						buffer.append("\to: ").append(o + "");
					}
				}
			} catch (Exception e) {
				buffer.append("can't debug ").append(f);
				log.log(Level.WARNING, "error data flavor", e);
				e.printStackTrace();
			}
		}
		log.log(Level.INFO, "PhoneTransferHandler debug:\n\n{0}\n\n", buffer);
	}

	/**
	 * Skips ( ) - + tab, space and dot, and appends the other characters until the first
	 * non-digit, which is appended too so that parsing fails. For example, "(555) 123-4567" gives
	 * "5551234567", while "ext5", an empty string or more than 19 digits give null.
	 */
	private String getNumber(String text) {
		String tmp = "";
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')' || c == '-' || c == '+' || c == '\t' || c == ' ' || c == '.') {
				continue;
			}
			tmp += c;
			if (!Character.isDigit(c)) {
				break;
			}
			if (i == length - 1) {
				break;
			}
		}

		try {
			Long.parseLong(tmp);
			return tmp;
		} catch (Exception ignore) {
		}
		return null;
	}

	private ArrayList[] process(TransferSupport info) {
		if (!info.isDrop()) {
			return null;
		}

		Transferable t = info.getTransferable();
		if (cfg.debugDnD) {
			debug(t, true);
		}

		if (info.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				String data = (String) t.getTransferData(DataFlavor.stringFlavor);
				if (data == null) {
					return null;
				}
				return processContent(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			debug(t, true);
			return null;
		}

		return null;
	}

	/**
	 * Each result row lists the words of one line, with a qualifying number inserted as a
	 * BigInteger just before the word it came from.
	 */
	private ArrayList[] processContent(String data) {
		int maxColumn;
		int count = 0;
		BigInteger lastNbr = null;
		String[] lines = data.split("\\n");
		ArrayList[] result = new ArrayList[lines.length];
		int threeDigitCount = 0;
		BigInteger threeDigitNbr = null;

		tabbedContent = data.indexOf("\t") != -1;
		if (tabbedContent) {
			maxColumn = 0;
			for (int i = 0; i < lines.length; i++) {
				result[i] = new ArrayList();
				String[] words = lines[i].split("\\t");

				for (int j = 0; j < words.length; j++) {
					String number = getNumber(words[j]);
					String txt = words[j];
					if (number != null) {
						if (number.length() == 3) {
							threeDigitCount++;
							threeDigitNbr = new BigInteger(number);
						}

						if (number.length() == 10 || (number.length() == 11 && number.startsWith("1"))) {
							lastNbr = new BigInteger(number);
							result[i].add(lastNbr);
							count++;
						}
					}
					result[i].add(txt);
				}
				if (maxColumn < words.length) {
					maxColumn = words.length;
				}
			}

			// result is in columns; convert to rows
			if (maxColumn > result.length * 2) {
				ArrayList[] olds = result;
				result = new ArrayList[maxColumn];
				for (int i = 0; i < maxColumn; i++) {
					result[i] = new ArrayList();

					// get item from each column
					for (ArrayList old : olds) {
						if (old.size() > 0) {
							Object obj = old.get(0);
							if (obj instanceof BigInteger) {
								String number = obj + "";
								if (number.length() == 10 || (number.length() == 11 && number.startsWith("1"))) {
									result[i].add(obj);
									old.remove(0);
								}
							}
							result[i].add(old.get(0));
							old.remove(0);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < lines.length; i++) {
				result[i] = new ArrayList();
				// Without tabs, words split on whitespace and consecutive numeric words merge, so
				// "555 123 4567" yields 5551234567 with the text "555 123 4567". The j-- hands the
				// non-numeric word back to the outer loop.
				String[] words = lines[i].split("\\s");

				for (int j = 0; j < words.length; j++) {
					String number = getNumber(words[j]);
					String txt = words[j];
					if (number != null) {
						while (j < words.length - 1) {
							j++;
							String tmp = getNumber(words[j]);
							if (tmp == null) {
								j--;
								break;
							}
							number += tmp;
							txt += " " + words[j];
						}
						// Three-digit numbers are counted so that, when no full number is found,
						// exactly one of them can be dialled on its own.
						if (number.length() == 3) {
							threeDigitCount++;
							threeDigitNbr = new BigInteger(number);
						}

						if (number.length() == 10 || (number.length() == 11 && number.startsWith("1"))) {
							lastNbr = new BigInteger(number);
							result[i].add(lastNbr);
							count++;
						}
					}
					result[i].add(txt);
				}
			}
		}

		// No full number: a lone 3-digit number is returned, otherwise null. One full number: just
		// that number. Several: all rows, so the user can choose.
		if (!controller.canCallOut()) {
			return null;
		} else if (count == 0) {
			if (threeDigitCount == 1) {
				result = new ArrayList[1];
				result[0] = new ArrayList();
				result[0].add(threeDigitNbr);
				return result;
			} else {
				return null;
			}
		} else if (count == 1) {
			result = new ArrayList[1];
			result[0] = new ArrayList();
			result[0].add(lastNbr);
			return result;
		} else {
			return result;
		}
	}

	public boolean canImport(TransferSupport info) {
		boolean supportString = info.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (!supportString) {
			return false;
		}

		if (!controller.canCallOut()) {
			return false;
		}

		return true;
	}

	/**
	 * Returns false on every path, so a successful import is never reported, even after a call is
	 * placed.
	 */
	public boolean importData(TransferSupport info) {
		ArrayList[] nbrs = process(info);

		if (nbrs == null) {
			controller.displayMsg("Invalid phone number");
			return false;
		}

		if (!controller.canCallOut()) {
			return false;
		}

		display(nbrs);
		return false;
	}

	/**
	 * A single row holding only a number is dialled at once; anything else opens the dial option
	 * window sized to the new rows.
	 */
	private void display(ArrayList[] nbrs) {
		if (nbrs.length == 1 && nbrs[0].size() == 1 &&
				nbrs[0].get(0) instanceof BigInteger) {
			controller.call(nbrs[0].get(0) + "", "");
		} else {
			dialOption.setText(nbrs, tabbedContent);
			dialOption.pack();
			controller.show(dialOption);
		}
	}
}
