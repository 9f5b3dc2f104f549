/*
 * Wraps the list of file entries of a package for Simple XML.
 */
package com.valvitix.fad3.model.xmldata.control;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The files of a package: <files><file><name/><sizeBytes/></file>...</files>.
 */
public class Files {

    /**
     * With inline, each file element sits directly under files with no extra wrapper.
     */
    @ElementList(entry = "file", inline = true, required = false)
    private List<File> files = new ArrayList<>();

    public List<File> getFiles() {
        return files;
    }
}
