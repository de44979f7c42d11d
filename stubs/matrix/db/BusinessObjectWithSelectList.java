// Stand-in of the PLM server's Java API: the selected values of several business objects.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect>
{
    public BusinessObjectWithSelect getElement(int index)
    {
        return get(index);
    }
}
