// Stand-in of the PLM server's Java API: walks a BusinessObjectWithSelectList.
package matrix.db;

public class BusinessObjectWithSelectItr
{
    private final BusinessObjectWithSelectList list;
    private int index = -1;

    public BusinessObjectWithSelectItr(BusinessObjectWithSelectList list)
    {
        this.list = list;
    }

    public boolean next()
    {
        return ++index < list.size();
    }

    public BusinessObjectWithSelect obj()
    {
        return list.get(index);
    }
}
