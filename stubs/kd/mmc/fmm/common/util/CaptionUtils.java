/* Stand-in for the sibling manufacturing app's caption utility: a form's caption from its bos_formmeta record. */
package kd.mmc.fmm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CaptionUtils {

    /**
     * The name of the bos_formmeta record numbered formId, or formId itself when there is none.
     */
    public static String getFormCaption(String formId) {
        DynamicObject form = QueryServiceHelper.queryOne("bos_formmeta", "name",
                new QFilter[] {new QFilter("number", QCP.equals, formId)});
        return form == null ? formId : form.getString("name");
    }
}
