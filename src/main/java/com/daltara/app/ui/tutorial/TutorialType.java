/*
 * Names the tutorial kinds; TutorialActivity passes them by name through Intents.
 */
package com.daltara.app.ui.tutorial;

public enum TutorialType {
	FirstTime,
	ReceiptUpload,
	ProductUpload
}
