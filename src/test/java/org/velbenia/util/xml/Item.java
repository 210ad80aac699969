package org.velbenia.util.xml;

import javax.xml.bind.annotation.XmlRootElement;

/** A caller's bean, listed in this package's jaxb.index. */
@XmlRootElement
public class Item {
    public String name;
    public int count;
}
