package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

/**
 * The {@code AddressBlockField} class represents an address block field in a document.
 * An address block field holds address contact information, e.g., the address block of a word processing
 * letter document contains the contact name of the recipient and the corresponding street, city, state, zip
 * code, and country information.
 */
public class AddressBlockField extends Field
{
    /**
     * Initializes a new instance of the {@code AddressBlockField} class
     */
    public AddressBlockField()
    {
        this(null);
    }

    /**
     * Initializes a new instance of the {@code AddressBlockField} class for the specified document
     */
    public AddressBlockField(IDocument document)
    {
        super(document);
        getFieldCode().setMergeRelatedField(true);
    }

    /**
     * Gets the last name of the recipient
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     * Sets the recipients last name
     */
    public void setLastName(String value)
    {
        lastName = value;
    }

    /**
     * Gets the first name of the recipient
     */
    public String getFirstName()
    {
        return firstName;
    }
    
    /**
     * Sets the first name of the recipient
     */
    public void setFirstName(String value)
    {
        firstName = value;
    }

    /**
     * Gets the first line of the recipients address
     */
    public String getAddress1()
    {
        return address1;
    }

    /**
     * Sets the first line of the recipients address
     */
    public void setAddress1(String value)
    {
        address1 = value;
    }

    /**
     * Gets the second line of the recipients address
     */
    public String getAddress2()
    {
        return address2;
    }

    /**
     * Sets the second line of the recipients address
     */
    public void setAddress2(String value)
    {
        address2 = value;
    }

    /**
     * Gets the city of the recipient
     */
    public String getCity()
    {
        return city;
    }

    /**
     * Sets the city of the recipient
     */
    public void setCity(String value)
    {
        city = value;
    }

    /**
     * Gets the state of the recipient
     */
    public String getState()
    {
        return state;
    }

    /**
     * Sets the state of the recipient
     */
    public void setState(String value)
    {
        state = value;
    }

    /**
     * Gets the postal code of the recipient
     */
    public String getPostal()
    {
        return postal;
    }

    /**
     * Sets the postal code of the recipient
     */
    public void setPostal(String value)
    {
        postal = value;
    }

    /**
     * Gets the country of the recipient
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * Sets the country of the recipient
     */
    public void setCountry(String value)
    {
        country = value;
    }

    /**
     * Gets the title of the recipient
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the title of the recipient
     */
    public void setTitle(String value)
    {
        title = value;
    }

    /**
     * Gets the suffix of the recipient
     */
    public String getSuffix()
    {
        return suffix;
    }

    /**
     * Sets the suffix of the recipient
     */
    public void setSuffix(String value)
    {
        suffix = value;
    }

    /**
     * Gets the name of the recipient's company
     */
    public String getCompany()
    {
        return company;
    }
    
    /**
     * Sets the name of the recipient's company
     */
    public void setCompany(String value)
    {
        company = value;
    }

    private String lastName;

    private String firstName;

    private String address1;

    private String address2;

    private String city;

    private String state;

    private String postal;

    private String country;

    private String title;

    private String suffix;

    private String company;
}
