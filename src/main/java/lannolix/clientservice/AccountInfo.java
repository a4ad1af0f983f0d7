/*
 * Holds one account's details as a ksoap2 KvmSerializable so a SOAP element can be read into it
 * and written from it. Each of the 28 properties has a fixed index from 0 to 27. getPropertyInfo
 * tells the serializer the XML element name and Java type for an index, getProperty reads the
 * matching field, and setProperty converts an incoming value and stores it. register must run on
 * an envelope before parsing, so that an AccountInfoContract element in the lannolix.com namespace
 * is built as this class.
 */
package lannolix.clientservice;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AccountInfo extends AccountInfoBase
{
    /**
     * The fields, in declaration order, line up with property indices 0 through 27 in the three
     * switches below. Adding a field needs a matching case in getProperty, getPropertyInfo and
     * setProperty, and a higher getPropertyCount; otherwise the field is never read or written.
     */
    public String userName;
    public String firstName;
    public String email;
    public int entityId;
    public String customerTypeCode;
    public boolean ultraSafe;
    public boolean profileAvailable;
    public UserAccountStatus accountStatus;
    public UserAccountType accountType;
    public TrialType trialType;
    public Date signupDate;
    public int trialDays;
    public long accountSizeInMb; 
    public String accountSizeText;
    public Date planStartDate;
    public Date planEndDate;
    public String currencyCode;
    public float price;
    public PaymentFrequency paymentFrequency;
    public Date paymentStartDate;
    public String backupServerName;
    public String licenseKey;
    public ProductType productType;
    public int paymentPlanId;
    public String entityName;
    public boolean monitored;
    public String authenticationToken;
    public long authenticationTokenValidForTicks;

    /**
     * Returns the field for an index, with int, long, boolean and float fields autoboxed; for
     * example, index 3 yields entityId as an Integer. An index outside 0..27 matches no case and
     * returns null.
     */
    public Object getProperty(int propertyId)
    {
        Object propertyValueObj = null;
        switch (propertyId) {
            case 0:
                propertyValueObj = userName;
                break;
            case 1:
                propertyValueObj = firstName;
                break;
            case 2:
                propertyValueObj = email;
                break;
            case 3:
                propertyValueObj = entityId;
                break;
            case 4:
                propertyValueObj = customerTypeCode;
                break;
            case 5:
                propertyValueObj = ultraSafe;
                break;
            case 6:
                propertyValueObj = profileAvailable;
                break;
            case 7:
                propertyValueObj = accountStatus;
                break;
            case 8:
                propertyValueObj = accountType;
                break;
            case 9:
                propertyValueObj = trialType;
                break;
            case 10:
                propertyValueObj = signupDate;
                break;
            case 11:
                propertyValueObj = trialDays;
                break;
            case 12:
                propertyValueObj = accountSizeInMb;
                break;
            case 13:
                propertyValueObj = accountSizeText;
                break;
            case 14:
                propertyValueObj = planStartDate;
                break;
            case 15:
                propertyValueObj = planEndDate;
                break;
            case 16:
                propertyValueObj = currencyCode;
                break;
            case 17:
                propertyValueObj = price;
                break;
            case 18:
                propertyValueObj = paymentFrequency;
                break;
            case 19:
                propertyValueObj = paymentStartDate;
                break;
            case 20:
                propertyValueObj = backupServerName;
                break;
            case 21:
                propertyValueObj = licenseKey;
                break;
            case 22:
                propertyValueObj = productType;
                break;
            case 23:
                propertyValueObj = paymentPlanId;
                break;
            case 24:
                propertyValueObj = entityName;
                break;
            case 25:
                propertyValueObj = monitored;
                break;
            case 26:
                propertyValueObj = authenticationToken;
                break;
            case 27:
                propertyValueObj = authenticationTokenValidForTicks;
                break;
        }
        return propertyValueObj;
    }

    /**
     * Must equal the number of cases in the switches, since the serializer walks indices 0 to
     * count-1 through getPropertyInfo; with 27, AuthenticationTokenValidForTicks would never be
     * matched.
     */
    public int getPropertyCount()
    {
        return 28;
    }

    /**
     * Fills in the XML element name and Java type for one index; the names here, not the field
     * names, must match the service's elements, as with entityId, which is sent as EntityID. An
     * unknown index leaves propertyInfo as it was passed in.
     */
    public void getPropertyInfo(int propertyId, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (propertyId) {
            case 0:
                propertyInfo.name = "UserName";
                propertyInfo.type = String.class;
                break;
            case 1:
                propertyInfo.name = "FirstName";
                propertyInfo.type = String.class;
                break;
            case 2:
                propertyInfo.name = "Email";
                propertyInfo.type = String.class;
                break;
            case 3:
                propertyInfo.name = "EntityID";
                // The int fields (cases 3, 11, 23) all use INTEGER_CLASS, the long fields (12, 27) use LONG_CLASS,
                // and the boolean fields (5, 6, 25) use BOOLEAN_CLASS.
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 4:
                propertyInfo.name = "CustomerTypeCode";
                propertyInfo.type = String.class;
                break;
            case 5:
                propertyInfo.name = "IsUltraSafe";
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 6:
                propertyInfo.name = "IsProfileAvailable";
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 7:
                propertyInfo.name = "AccountStatus";
                // The enum constants have no bodies, so values()[0].getClass() is the enum type
                // itself. This needs the enum to declare at least one constant.
                propertyInfo.type = UserAccountStatus.values()[0].getClass();
                break;
            case 8:
                propertyInfo.name = "AccountType";
                propertyInfo.type = UserAccountType.values()[0].getClass();
                break;
            case 9:
                propertyInfo.name = "TrialType";
                propertyInfo.type = TrialType.values()[0].getClass();
                break;
            case 10:
                propertyInfo.name = "SignupDate";
                propertyInfo.type = Date.class;
                break;
            case 11:
                propertyInfo.name = "TrialDays";
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 12:
                propertyInfo.name = "AccountSizeInMB";
                propertyInfo.type = PropertyInfo.LONG_CLASS;
                break;
            case 13:
                propertyInfo.name = "AccountSizeText";
                propertyInfo.type = String.class;
                break;
            case 14:
                propertyInfo.name = "PlanStartDate";
                propertyInfo.type = Date.class;
                break;
            case 15:
                propertyInfo.name = "PlanEndDate";
                propertyInfo.type = Date.class;
                break;
            case 16:
                propertyInfo.name = "CurrencyCode";
                propertyInfo.type = String.class;
                break;
            case 17:
                propertyInfo.name = "Price";
                propertyInfo.type = float.class;
                break;
            case 18:
                propertyInfo.name = "PaymentFrequency";
                propertyInfo.type = PaymentFrequency.values()[0].getClass();
                break;
            case 19:
                propertyInfo.name = "PaymentStartDate";
                propertyInfo.type = Date.class;
                break;
            case 20:
                propertyInfo.name = "BackupServerName";
                propertyInfo.type = String.class;
                break;
            case 21:
                propertyInfo.name = "LicenseKey";
                propertyInfo.type = String.class;
                break;
            case 22:
                propertyInfo.name = "ProductType";
                propertyInfo.type = ProductType.values()[0].getClass();
                break;
            case 23:
                propertyInfo.name = "PaymentPlanId";
                propertyInfo.type = PropertyInfo.INTEGER_CLASS;
                break;
            case 24:
                propertyInfo.name = "EntityName";
                propertyInfo.type = String.class;
                break;
            case 25:
                propertyInfo.name = "IsMonitored";
                propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;
            case 26:
                propertyInfo.name = "AuthenticationToken";
                propertyInfo.type = String.class;
                break;
            case 27:
                propertyInfo.name = "AuthenticationTokenValidForTicks";
                propertyInfo.type = PropertyInfo.LONG_CLASS;
                break;
        }
    }

    /**
     * Stores a value parsed from a response into the field for that index; an unknown index is
     * ignored. String fields take a plain cast, so null passes through unchanged.
     */
    public void setProperty(int propertyId, Object propertyValue)
    {
        switch (propertyId) {
            case 0:
                userName = (String)propertyValue;
                break;
            case 1:
                firstName = (String)propertyValue;
                break;
            case 2:
                email = (String)propertyValue;
                break;
            case 3:
                // Numbers are parsed from toString(), so a boxed number and text such as "42" both
                // give 42. Non-numeric text throws NumberFormatException, and a null value throws
                // NullPointerException.
                entityId = Integer.parseInt(propertyValue.toString());
                break;
            case 4:
                customerTypeCode = (String)propertyValue;
                break;
            case 5:
                // parseBoolean gives true only for "true" in any letter case; "TRUE" becomes true,
                // while "1" or "yes" becomes false.
                ultraSafe = Boolean.parseBoolean(propertyValue.toString());
                break;
            case 6:
                profileAvailable = Boolean.parseBoolean(propertyValue.toString());
                break;
            case 7:
                // valueOf needs the exact constant name: "Active" gives UserAccountStatus.Active,
                // but "active" throws IllegalArgumentException.
                accountStatus = UserAccountStatus.valueOf(propertyValue.toString());
                break;
            case 8:
                accountType = UserAccountType.valueOf(propertyValue.toString());
                break;
            case 9:
                trialType = TrialType.valueOf(propertyValue.toString());
                break;
            case 10:
                // Dates are cast, not parsed, so the value must already be a java.util.Date or
                // null.
                signupDate = (Date)propertyValue;
                break;
            case 11:
                trialDays = Integer.parseInt(propertyValue.toString());
                break;
            case 12:
                accountSizeInMb = Long.parseLong(propertyValue.toString());
                break;
            case 13:
                accountSizeText = (String)propertyValue;
                break;
            case 14:
                planStartDate = (Date)propertyValue;
                break;
            case 15:
                planEndDate = (Date)propertyValue;
                break;
            case 16:
                currencyCode = (String)propertyValue;
                break;
            case 17:
                // Float.valueOf("9.99") gives 9.99f, which is unboxed into the primitive field.
                price = Float.valueOf(propertyValue.toString());
                break;
            case 18:
                paymentFrequency = PaymentFrequency.valueOf(propertyValue.toString());
                break;
            case 19:
                paymentStartDate = (Date)propertyValue;
                break;
            case 20:
                backupServerName = (String)propertyValue;
                break;
            case 21:
                licenseKey = (String)propertyValue;
                break;
            case 22:
                productType = ProductType.valueOf(propertyValue.toString());
                break;
            case 23:
                paymentPlanId = Integer.parseInt(propertyValue.toString());
                break;
            case 24:
                entityName = (String)propertyValue;
                break;
            case 25:
                monitored = Boolean.parseBoolean(propertyValue.toString());
                break;
            case 26:
                authenticationToken = (String)propertyValue;
                break;
            case 27:
                authenticationTokenValidForTicks = Long.parseLong(propertyValue.toString());
                break;
        }
    }

    /**
     * Maps the AccountInfoContract element in the lannolix.com namespace to this class; without
     * this mapping the parser would not build an AccountInfo for that element.
     */
    public void register(SoapSerializationEnvelope envelope)
    {
        envelope.addMapping( "lannolix.com", "AccountInfoContract", this.getClass());
    }
}
