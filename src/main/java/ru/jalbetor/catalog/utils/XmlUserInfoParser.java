/*
 * Turns a user info XML document into a UserInfoResponse, using a pull parser that walks the tree
 * once. parse puts the parser on the root UserVO element. Each read method starts on its element's
 * start tag and returns with the parser on that element's end tag, so the caller's loop can go on
 * with next(). Children with unknown names are skipped whole, missing ones leave null fields, and
 * if a tag repeats the last one wins.
 */
package ru.jalbetor.catalog.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.jalbetor.catalog.model.samsung_account.UserInfoResponse;

public class XmlUserInfoParser {
    XmlPullParser parser;

    /**
     * Namespace processing is off, so tag names are matched exactly as written, prefixes included;
     * every parse call reuses this one parser, so an instance handles one document at a time.
     */
    public XmlUserInfoParser() throws XmlPullParserException {
        parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    }

    public UserInfoResponse parse(String xml) throws IOException {
        StringReader stringReader = new StringReader(xml);
        try {
            parser.setInput(stringReader);
            // nextTag skips whitespace and stops on the root start tag; any other content there
            // throws.
            parser.nextTag();
            return parseUserInfoResponse();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Malformed XML or a root other than UserVO reaches the caller as
            // IllegalStateException, while read errors still come out as IOException.
            throw new IllegalStateException(e);
        } finally {
            stringReader.close();
        }
    }


    private UserInfoResponse parseUserInfoResponse() throws XmlPullParserException, IOException {
        String id = null;
        UserInfoResponse.Base base = null;
        UserInfoResponse.Identification identification = null;

        parser.require(XmlPullParser.START_TAG, null, "UserVO");
        // The loop ends at the first END_TAG it meets, which is UserVO's own, because every child
        // is consumed up to its end tag by a read method or skip() before next() runs again.
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "userID":
                    id = readString("userID");
                    break;
                case "userBaseVO":
                    base = readBase();
                    break;
                case "userIdentificationVO":
                    identification = readIdentification();
                    break;
                default:
                    skip();
                    break;
            }
        }
        return new UserInfoResponse(id, base, identification);
    }

    private String readString(String tagName) throws IOException, XmlPullParserException {
        requireStartTag(tagName);
        String text = null;

        // For <userID>42</userID> this takes "42", and nextTag moves to the closing tag; for an
        // empty element next() already returns the END_TAG, so text stays null.
        if(parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }

        // A child element after the text fails here, because nextTag stopped on that child's start
        // tag.
        requireEndTag(tagName);
        return text;
    }

    private UserInfoResponse.Base readBase() throws IOException, XmlPullParserException {
        String userName = null;
        String receiveEmailText = null;
        UserInfoResponse.Base.Individual individual = null;

        // Starts on the userBaseVO start tag and consumes its children, in the same way as
        // parseUserInfoResponse, until userBaseVO's own end tag.
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if(name.equals("userName")) {
                userName = readString("userName");
            } else if(name.equals("receiveEmailText")) {
                receiveEmailText = readString("receiveEmailText");
            } else if (name.equals("userBaseIndividualVO")) {
                individual = readIndividual();
            } else {
                skip();
            }
        }

        return new UserInfoResponse.Base(userName, receiveEmailText, individual);
    }

    private UserInfoResponse.Base.Individual readIndividual() throws IOException, XmlPullParserException {
        String familyName = null;
        String givenName = null;
        String birthDate = null;

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if(name.equals("familyName")) {
                familyName = readString("familyName");
            } else if(name.equals("givenName")) {
                givenName = readString("givenName");
            } else if (name.equals("birthDate")) {
                birthDate = readString("birthDate");
            } else {
                skip();
            }
        }

        return new UserInfoResponse.Base.Individual(familyName, givenName, birthDate);
    }

    private UserInfoResponse.Identification readIdentification() throws IOException, XmlPullParserException {
        String loginIDTypeCode = null;
        String loginID = null;

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if(name.equals("loginIDTypeCode")) {
                loginIDTypeCode = readString("loginIDTypeCode");
            } else if(name.equals("loginID")) {
                loginID = readString("loginID");
            } else {
                skip();
            }
        }

        return new UserInfoResponse.Identification(loginIDTypeCode, loginID);
    }

    private Integer readInteger(String tagName) throws IOException, XmlPullParserException {
        requireStartTag(tagName);
        Integer integer = null;
        if(parser.next() == XmlPullParser.TEXT) {
            String text = parser.getText();
            try {
                integer = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                L.e(e);
            }
            parser.nextTag();
        }
        requireEndTag(tagName);
        return integer;
    }


    private void requireStartTag(String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
    }

    private void requireEndTag(String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.END_TAG, null, tagName);
    }

    private void skip() throws XmlPullParserException, IOException {
        // Must start on a start tag; from anywhere else the depth count would not match an
        // element.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting from the current start tag: for <a><b/></a> starting at a, START b gives
        // 2, END b gives 1 and END a gives 0, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
