/*
 * Parses an ad header with SAX into an AdInfo object. Each adhead start tag creates a fresh
 * AdInfo. Element text is gathered in a buffer that is cleared at every start and end tag. On each
 * end tag, the text is stored in the matching field, with names compared case-insensitively.
 * getAdData returns the last header built, or null if none appeared.
 */
package com.selrafen;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AdXmlHandler extends DefaultHandler {
	private StringBuilder text;
	private AdInfo adData;

	public final AdInfo getAdData() {
		return adData;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may deliver one element's text in several chunks, so they are appended and
		// read only at the end tag.
		text.append(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// End tags that come before the first adhead are ignored, because there is nothing to fill
		// yet.
		if (null == this.adData) {
			return;
		}

		if (localName.equalsIgnoreCase("adid")) {
			// For the input adid 12, this stores 12.
			this.adData.setAdId(Integer.parseInt(this.text.toString()));
		} else if (localName.equalsIgnoreCase("showtime")) {
			this.adData.setShowTime(Integer.parseInt(this.text.toString()));
		} else if (localName.equalsIgnoreCase("turns")) {
			this.adData.setTurns(Integer.parseInt(this.text.toString()));
		} else if (localName.equalsIgnoreCase("adtype")) {
			this.adData.setAdType(Integer.parseInt(this.text.toString()));
		} else if (localName.equalsIgnoreCase("uri")) {
			this.adData.setUri(this.text.toString());
		} else if (localName.equalsIgnoreCase("lastposition")) {
			this.adData.setLastPosition(Integer.parseInt(this.text.toString()));
		} else if (localName.equalsIgnoreCase("adhead")) {
		}

		this.text.setLength(0);
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		this.text = new StringBuilder();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Clearing here drops whitespace that came between tags, so only the element's own text
		// remains when it ends.
		this.text.setLength(0);

		if (localName.equalsIgnoreCase("adhead")) {
			this.adData = new AdInfo();
		}
	}
}
