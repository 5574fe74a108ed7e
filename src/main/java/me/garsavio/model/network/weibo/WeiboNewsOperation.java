/*
 * Fetches one page of digest microblog posts with an HTTP GET and turns the XML reply into a list
 * of WeiboNews records. getUrl joins getServerAddress with buildUrlQuery, which puts the page
 * number given to the constructor into the query string. parseResponseString walks only the direct
 * children of the root element with DOM, one record per mblog element. The list is wrapped in a
 * WebOperationRequestResult, whose payload is null when parsing fails.
 */
package me.garsavio.model.network.weibo;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WeiboNewsOperation extends WebGetOperation {

    /**
     * Plain holder for one post; a field whose element is missing or empty stays null.
     */
    public static class WeiboNews {
        public String nick;
        public String portrait;
        public String content;
        public String picture;
    }

    /**
     * Page number substituted into the query's page parameter.
     */
    private int page;

    public WeiboNewsOperation(int n, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.page = n;
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context ctx,
            String content) {
        ArrayList<WeiboNews> result = new ArrayList<WeiboNews>();
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = dfactory.newDocumentBuilder();
            // The string is encoded back to UTF-8 bytes so the parser can read it as a byte
            // stream.
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(
                    content.getBytes("utf-8"))));
            Element root = doc.getDocumentElement();
            NodeList children = root.getChildNodes();
            if (children != null) {
                for (int i = 0; i < children.getLength(); i++) {
                    Node item = children.item(i);
                    // Only direct children of the root named mblog become records; other elements,
                    // text and whitespace nodes are skipped.
                    if (item.getNodeName().equals("mblog")) {
                        NodeList itemFields = item.getChildNodes();
                        if (itemFields != null) {
                            WeiboNews weiboNews = new WeiboNews();
                            // Unknown child elements are ignored, and if a field element repeats,
                            // the last one wins.
                            for (int j = 0; j < itemFields.getLength(); ++j) {
                                Node fieldNode = itemFields.item(j);
                                if (fieldNode.getNodeName().equals("nick")) {
                                    weiboNews.nick = firstChildValue(fieldNode);
                                } else if (fieldNode.getNodeName().equals("portrait")) {
                                    weiboNews.portrait = firstChildValue(fieldNode);
                                } else if (fieldNode.getNodeName().equals("content")) {
                                    weiboNews.content = firstChildValue(fieldNode);
                                } else if (fieldNode.getNodeName().equals("pic")) {
                                    weiboNews.picture = firstChildValue(fieldNode);
                                }
                            }
                            // A record is added even when none of the four fields appear, so an
                            // empty mblog gives an all-null entry.
                            result.add(weiboNews);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // On any parse failure the partial list is discarded, and the operation still returns
            // a result object carrying null.
            e.printStackTrace();
            result = null;
        } catch (SAXException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return new WebOperation.WebOperationRequestResult(result);
    }

    /**
     * Returns the value of the node's first child, which is the text for an element like
     * <nick>text</nick>; an empty element gives null, and so does one whose first child is an
     * element, since DOM element nodes have no value.
     */
    private static String firstChildValue(Node node) {
        Node child = node.getFirstChild();
        return child != null ? child.getNodeValue() : null;
    }

    @Override
    protected String getUrl() {
        String query = buildUrlQuery();
        return getServerAddress() + query;
    }

    @Override
    protected String getServerAddress() {
        return "http://api.weibo.cn";
    }

    /**
     * Only the page number varies; for example page 3 yields the fixed path with page=3 and
     * pagesize=21.
     */
    @Override
    public String buildUrlQuery() {
        return String
                .format("/interface/f/ttt/v3/getdigestmblog.php?cat=51&cid=72&wm=4883&page=%d&pagesize=21&verify=VERIFY_TOKEN&picsize=690",
                        this.page);
    }
}
