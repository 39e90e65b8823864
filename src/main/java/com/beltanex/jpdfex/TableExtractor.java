package com.beltanex.jpdfex;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFTextStripperByArea;

/**
 * Extracts tables from PDF pages by the rules (lines and thin rectangles) that delimit their cells.

Basically:
- establish the rules
- drop rules that are too short or too thick
- find vertical and horizontal rules that share a position and give them an index
- merge rules of the same index whose extents touch
- form each cell box with rules having overlapping extents
- extract the text of each cell
 */

public final class TableExtractor
{
    private static Comparator leftFirstComparator = new LeftComparator();
    private static Comparator topFirstComparator = new TopComparator();
    private static Comparator cellOrderComparator =  new RowComparator();

    /**
     * Walks the page content stream and tracks the current transform through q, Q and cm, turning
     * moveto/lineto pairs and re rectangles into rules in page space. Operands go into a six-slot
     * ring buffer, and each operator reads its operands backwards from lastcount.
     */
    private static List collectRules( final PDPage p,  float angleTolerance,float lineThickness) throws IOException
    {
        //we need: moveto, lineto, re
        final PDStream contents=p.getContents();
        PDFStreamParser parser=new PDFStreamParser(contents);
        final Iterator it=parser.getTokenIterator();
        final List rules=new ArrayList();


        Matrix m=new Matrix(); //identity matrix
        // Holds the matrices saved by q. Q pops the most recently saved one back into m.
        final LinkedList stack=new LinkedList();
        //ring buffer of the latest operands
        final Object[] last=new Object[6];
        int lastcount=0;
        float []mops=new float[6];
        float []ptms=new float[2];
        Matrix tmpmat;
        Object token;
        String operation;
        while(it.hasNext()) {
            token=it.next();
            if (token instanceof PDFOperator)
            {
                operation=((PDFOperator)token).getOperation();
                if (operation.equals("q"))stack.push(m.copy());
                else if (operation.equals("Q")) m=(Matrix) stack.pop();
                else if (operation.equals("cm")) {
                    // Reading backwards fills mops[5] down to mops[0], so the six cm operands land
                    // in their written order. For example, with lastcount=2 the slots read are
                    // 1,0,5,4,3,2.
                    int cindex=lastcount;
                    for(int h=5;h>=0;h--)
                    {
                        if (cindex==0)cindex=5;
                        else cindex--;
                        mops[h]=((COSNumber)last[cindex]).floatValue();
                    }
                    tmpmat=new Matrix();
                    tmpmat.setFromAffineTransform(new AffineTransform(mops));
                    // The new matrix is applied before the current one: tmpmat×m, as transformPoints
                    // takes points as rows.
                    m=tmpmat.multiply(m);
                }
                else if (operation.equals("m"))
                {
                    int cindex=lastcount;
                    //first point, first operator (ie"m")
                    if (cindex==0)cindex=5;
                    else cindex--;
                    ptms[1]=((COSNumber)last[cindex]).floatValue();
                    if (cindex==0)cindex=5;
                    else cindex--;
                    ptms[0]=((COSNumber)last[cindex]).floatValue();
                    //the consumed operands are overwritten by the next ones
                    lastcount=cindex;
                    // ptms keeps this start point for the following "l".
                    transformPoints(m,ptms,false);
                }
                else if(operation.equals("l"))
                {
                    int cindex=lastcount;
                    //2nd point, 2nd operator(ie"l")
                    if (cindex==0)cindex=5;
                    else cindex--;
                    mops[1]=((COSNumber)last[cindex]).floatValue();
                    if (cindex==0)cindex=5;
                    else cindex--;
                    mops[0]=((COSNumber)last[cindex]).floatValue();
                    lastcount=cindex;
                    // mops now holds the transformed end point of the line.
                    transformPoints(m,mops,false);
                    //ptms[]: the preceding moveto point
                    final float maxSlope=(float)Math.tan(Math.toRadians(angleTolerance));
                    final float minx=Math.min(ptms[0],mops[0]);
                    final float miny=Math.min(ptms[1],mops[1]);
                    final float dx=Math.abs(ptms[0]-mops[0]);
                    final float dy=Math.abs(ptms[1]-mops[1]);
                    // When dx equals dy the line counts as horizontal.
                    final boolean vertical=dy>dx;
                    // A zero-length line gives 0/0=NaN, which fails the slope test and becomes a
                    // rule of length 0. trimShortRules can drop it later.
                    final float length=vertical ? dy : dx;
                    final float offset=vertical ? dx : dy;
                    final float start=vertical ? miny : minx;
                    final float pos=vertical ? minx : miny;
                    //lines leaning more than the angle tolerance are no rules
                    Rule np=offset/length>maxSlope ? null : new Rule(pos+offset/2.0f,start,lineThickness,length,vertical);
                    if (np!=null)rules.add(np);
                }
                else if (operation.equals("re"))
                {
                    // The re operands x, y, width and height are read backwards into mops[3] down
                    // to mops[0].
                    int cindex=lastcount;
                    //x, y, width, height
                    for(int h=3;h>=0;h--)
                    {
                        if (cindex==0)cindex=5;
                        else cindex--;
                        mops[h]=((COSNumber)last[cindex]).floatValue();
                    }
                    lastcount=cindex;
                    // With withSize=true the width and height become transformed deltas, which may
                    // be negative. The Rule constructor normalises their signs.
                    transformPoints(m,mops,true);


                    rules.add(new Rule(mops[0],mops[1],mops[2],mops[3]));
                }

            }
            else {
                // Any non-operator token is an operand. The index wraps from 5 to 0, so only the
                // latest six are kept.
                last[lastcount]=token;
                lastcount=(lastcount==5 ? 0 : lastcount+1);

            }
        }
        return rules;

    }
    /**
     * Applies m in place to the point (points[0], points[1]), with translation taken from row 2.
     * With withSize, points[2..3] are a size: the far corner is transformed too and the difference
     * kept. For example, scale 2 with translation (5,0) turns re 10 20 30 40 into 25 40 60 80.
     */
    private static void transformPoints(final Matrix m,final float []points,boolean withSize)
    {
        final float newx=m.getValue(0,0)*points[0]+m.getValue(1,0)*points[1]+m.getValue(2,0);
        final float newy=m.getValue(0,1)*points[0]+m.getValue(1,1)*points[1]+m.getValue(2,1);
        if (withSize)
        {
            final float newx1=m.getValue(0,0)*(points[0]+points[2])+m.getValue(1,0)*(points[1]+points[3])+m.getValue(2,0);
            final float newy1=m.getValue(0,1)*(points[0]+points[2])+m.getValue(1,1)*(points[1]+points[3])+m.getValue(2,1);
            points[2]=newx1-newx;
            points[3]=newy1-newy;

        }
        // x and y are written last because the withSize branch still needs their untransformed
        // values.
        points[0]=newx;
        points[1]=newy;
    }

    /**
     * Find tables on each page.
     * Grid: collect lines.
     */
    private static List findTables(final PDPage p,Options options) throws IOException
    {
        final List tables=new ArrayList();
        // lineTolerance is used as the angle limit, and minVerticalRun as the thickness of rules
        // drawn as lines.
        List rules=collectRules(p,options.lineTolerance,options.minVerticalRun);

        if (options.minThickness>0)
        {
            // Short rules are removed only when minThickness is positive. Rules thicker than 10
            // are removed in the same branch.
            trimShortRules(rules,options.minThickness);
            Iterator it=rules.iterator();
            while(it.hasNext())
            {
                Rule rule = (Rule) it.next();
                if (rule.thickness>10){it.remove();continue;}

            }

            it=rules.iterator();
            float thick=0;
            while (it.hasNext())
            {
                float thn=((Rule)it.next()).thickness;
                if(thn>thick)thick=thn;
            }

            System.out.println("thick "+thick);
        }


        List vt=new ArrayList();//vertical
        List hz=new ArrayList();//horizontal
        Rule rule;
        for(Iterator it=rules.iterator();it.hasNext();)
        {
            rule=(Rule) it.next();
            (rule.vertical ? vt : hz).add(rule);
        }

        // A cell needs two rules of each orientation. With fewer, the list comes back empty.
        if (vt.size()<2 || hz.size()<2)return tables;
        //sort them by left position
        Collections.sort(vt,leftFirstComparator);
        Collections.sort(hz,leftFirstComparator);

        // assignIndices needs at least two rules, which the check above guarantees. It compares
        // each rule only with the first rule of its group, so the list order set just before
        // matters.
        assignIndices(vt, options.verticalTolerance);
        assignIndices(hz, options.horizontalTolerance);

        //now sort them by top
        Collections.sort(vt,topFirstComparator);
        Collections.sort(hz,topFirstComparator);

        //now try to merge segments that are roughly aligned
        mergeOverlappingRules(vt,options.rightGap);
        mergeOverlappingRules(hz,options.leftGap);

        List cells;
        rules.clear();
        rules.addAll(vt);//merged!
        rules.addAll(hz);

        final List quads=findCellQuads(hz,vt,options.topGap,options.bottomGap);
        List group;

        // Quads that share any rule become one table.
        final Iterator it=groupConnectedRules(quads).iterator();

        while(it.hasNext())
        {
            group=(List)it.next();
            // A page rotated by 90 swaps the row and column roles.
            cells=buildCellGrid(group,p.findRotation()==90);
            //now sort the list to respect table order
            Collections.sort(cells,cellOrderComparator);
            tables.add(cells);
        }


        //for each cell get the string it can contain
        extractCellText(p,tables);

        Collections.reverse(tables);
        return tables;

    }

    /**
     * Registers one region per cell, numbered by a counter that runs across all tables, then reads
     * the regions back with the same counter. Both loops must visit tables and cells in the same
     * order.
     */
    private static void extractCellText(final PDPage p,List tables) throws IOException
    {

        PDFTextStripperByArea stripper=new PDFTextStripperByArea();
        stripper.setSortByPosition(true);
        boolean landscape=p.findRotation()==90;
        Cell currentCell;
        List list;
        Rectangle r;
        //add areas
        int index=0;
        final PDRectangle bbox=p.findMediaBox();
        for(Iterator it=tables.iterator();it.hasNext();)
        {
            list=(List)it.next();
            for (Iterator it1=list.iterator();it1.hasNext();)
            {
                currentCell=(Cell)it1.next();
                if (landscape)
                {
                    // In landscape the axes are swapped and y is not flipped.
                    r=new Rectangle(
                            (int)currentCell.bottom,
                            (int)currentCell.left,
                            (int)(currentCell.top-currentCell.bottom),
                            (int)(currentCell.right-currentCell.left)
                            );
                }
                else{
                    // Regions are measured from the top, while rule positions are measured from
                    // the bottom. For example, with media height 842, top 700 and bottom 680, the
                    // region gets y=142 and height 20. Values are truncated to int.
                    r=new Rectangle(
                            (int)currentCell.left,
                            (int)(bbox.getHeight()-currentCell.top),
                            (int)(currentCell.right-currentCell.left),
                            (int)(currentCell.top-currentCell.bottom)
                            );

                }
                stripper.addRegion(String.valueOf(index++),r);
            }
        }
        stripper.extractRegions(p);


         index=0;
        List cells;
        for (Iterator it=tables.iterator();it.hasNext();)
        {
            cells=(List)it.next();
            for (Iterator it1=cells.iterator();it1.hasNext();)
            {
               currentCell=(Cell)it1.next();
               currentCell.text=stripper.getTextForRegion(String.valueOf(index++));
            }
        }
    }

    /**
     * Builds the cells of one table from its rule quads (bottom, top, left, right),
     * replacing the rule indices by row and column numbers.
     */
        private static List buildCellGrid(final List cellRects,boolean rotated )
        {
            // Each cell's distinct rule indices are collected. A rule index's rank in the sorted
            // set becomes its row or column number.
            final List cells = new ArrayList();
            Rule[] quad;
            Cell cell;

            // Find all the row and column indices.
            final Set xs = new TreeSet();
            final Set ys = new TreeSet();
            for (final Iterator itRuleSets = cellRects.iterator(); itRuleSets.hasNext();) {
                quad = (Rule[]) itRuleSets.next();
                cell = new Cell();
                ys.add(cell.bottomIndex = quad[0].index);
                ys.add(cell.topIndex = quad[1].index);
                xs.add(cell.leftIndex = quad[2].index);
                xs.add(cell.rightIndex = quad[3].index);
                cell.bottom = quad[0].x;
                cell.top = quad[1].x;
                cell.left = quad[2].x;
                cell.right = quad[3].x;
                cells.add(cell);
            }
            final List orderedXs = new ArrayList(xs);
            final List orderedYs = new ArrayList(ys);
            Collections.sort(orderedXs);
            Collections.sort(orderedYs);

            int leftInd,rightInd,topInd,bottomInd;
            // Example: ys {2,5,9} gives height 2, so index 9 becomes row 0 and index 2 becomes row
            // 2.
            final int height = orderedYs.size() - 1;



            // Go through the cell list and translate the indices into row and column numbers;
            // unless rotated, 0 is the top row and the height is the bottom row.
            for (final Iterator itCellRects = cells.iterator(); itCellRects.hasNext();) {
                final Cell tableCell = (Cell) itCellRects.next();



                // Rotated cells take their rows from the x ranks and their columns from the y
                // ranks, without reversal.
                if (rotated) {
                    leftInd=orderedXs.indexOf(tableCell.leftIndex);
                    rightInd=orderedXs.indexOf(tableCell.rightIndex);
                    topInd=orderedYs.indexOf(tableCell.topIndex);
                    bottomInd=orderedYs.indexOf(tableCell.bottomIndex);
                    tableCell.topIndex=leftInd;
                    tableCell.bottomIndex=rightInd;
                    tableCell.leftIndex=bottomInd;
                    tableCell.rightIndex=topInd;
                }
                else {

                //Reverse height of rows.
                tableCell.topIndex=height-orderedYs.indexOf(tableCell.topIndex);
                tableCell.bottomIndex=height-orderedYs.indexOf(tableCell.bottomIndex);
                tableCell.leftIndex=orderedXs.indexOf(tableCell.leftIndex);
                tableCell.rightIndex=orderedXs.indexOf(tableCell.rightIndex);
                }



            }

            return cells;

    }

    /**
     * Each quad joins the group of the first of its rules already mapped, or else starts a new
     * group. A group mapped by another of its rules is merged into that one. All four rules then
     * map to that group. Rule does not override equals, so the keys match by identity.
     */
    private static List groupConnectedRules(final List quads) {
        //quads sharing a rule belong to the same table
        final Map groupOfRule=new HashMap();
        final List groups=new ArrayList();
        Rule[] r;
        List groupa,groupb;
    for (Iterator it=quads.iterator();it.hasNext();)
        {
            groupa=null;
            r=(Rule[])it.next();
            for(int j=0;j<r.length;j++)
            {
                groupb=(List)groupOfRule.get(r[j]);

                if (groupb==null||groupb==groupa)continue;
                if (groupa==null){groupa=groupb;continue;}
                //this quad joins two tables: move the quads of groupb and their rules to groupa
                groupa.addAll(groupb);
                groups.remove(groupb);
                for (Iterator itb=groupb.iterator();itb.hasNext();)
                {
                    final Rule[] rb=(Rule[])itb.next();
                    for(int k=0;k<rb.length;k++)groupOfRule.put(rb[k],groupa);
                }
            }
            if (groupa==null){groups.add(groupa=new ArrayList());}

            groupa.add(r);
            for(int j=0;j<r.length;j++)groupOfRule.put(r[j],groupa);
        }
        return groups;
    }





    /**
     * For each horizontal h and each vertical l touching it, scans the later verticals for an r
     * touching h. It then takes the first horizontal of higher index touching both l and r as the
     * quad's other side. Each quad is {h, top, l, r}.
     */
    private static List findCellQuads(List hz, List vt, float hzTolerance, float vtTolerance) {
        final List cuts=new ArrayList();
        Iterator itl,itm,itr,itb;
        Rule top,l,r,h;
    for (itl=hz.iterator();itl.hasNext();)
        {
            h=(Rule)itl.next();

            for(itm=vt.iterator();itm.hasNext();)
            {
                l=(Rule)itm.next();
                if (!isNearby(h,l,hzTolerance,vtTolerance  ))continue;

                // Advances itr to just past l. Finding l relies on l being the same object found
                // in vt.
                for(itr=vt.iterator();itr.next()!=l;);//go to next element
                NEXT_RIGHT:
                while(itr.hasNext())
                {
                    r=(Rule)itr.next();
                    if (
                    !isNearby(h,r,hzTolerance,vtTolerance)
                    )continue;
                    //look for a top rule crossing both verticals
                    for(itb=hz.iterator();;)
                    {
                        // No closing horizontal exists for this l and r, so the scan tries the
                        // next r.
                        if (!itb.hasNext()) continue NEXT_RIGHT;
                        top=(Rule)itb.next();
                        if (top.index<=h.index)continue;
                    if (
                        !isNearby(top,l,hzTolerance,vtTolerance)
                        )continue;
                    if (
                        !isNearby(top,r,hzTolerance,vtTolerance)
                        )continue;
                    break;
                    }
                    cuts.add(new Rule[]{h,top,l,r});
                    // The found r becomes the left side of the next cell in the same band. The
                    // outer scan skips ahead to r so that columns already used are not restarted.
                    l=r;
                    //restart
                    for(itm=vt.iterator();itm.next()!=r;);
                }

            }
    }
        return cuts;
}

// true when each rule's position lies within the other's extent, widened by the tolerances
private static boolean isNearby(final Rule rr1,final Rule  rr2,final float tolerance1,final float tolerance2) {
    // x is a rule's position; y and length give its extent. Example: a horizontal at x=100
    // spanning y 50..250 and a vertical at x=60 spanning y 90..110 touch with zero tolerances.
    if (!(rr2.y - tolerance2 <= rr1.x && rr2.y + rr2.length + tolerance2 >= rr1.x)) return false;
    if (!(rr1.y - tolerance1 <= rr2.x && rr1.y + rr1.length + tolerance1 >= rr2.x)) return false;
    return true;
}



/**
 * Removes rules shorter than the tolerance. Returns the shortest remaining length, or
 * Float.MAX_VALUE if none remain.
 */
private static float trimShortRules(final List rules, final float ruleLengthTolerance) {

    float minlen=Float.MAX_VALUE;
    Rule rule;
       float d;
       for(Iterator it=rules.iterator();it.hasNext();)
       {
           rule=(Rule)it.next();
           if(rule.length<ruleLengthTolerance)
           {
               it.remove();
           }
           else
            {d=rule.length;
            if (d<minlen)minlen=d;
           }
       }
        return minlen;
}



    //rules within the tolerance of the first rule of a group share its index
    private static void assignIndices( final List rules, float tolerance)
    {
       // The list must hold at least two rules, or next() throws NoSuchElementException. Example:
       // x values 10, 12, 14, 16 with tolerance 5 get indices 0, 0, 0, 1, since 16-10 is not below
       // 5.
       final Iterator it=rules.iterator();
       Rule rule =(Rule)it.next();
       float groupStart=rule.x;
       rule.index=0;
       int count=0;
       do
       {
           rule=(Rule)it.next();
           if (!(rule.x-groupStart<tolerance))
           {
            groupStart=rule.x;
            count++;
           }
           rule.index=count;
       }
       while(it.hasNext());

    }
    //merges following rules of the same or a lower index whose extents touch within the tolerance
    private static void mergeOverlappingRules(final List rules, float tolerance)
    {

        Rule r, r1;
        final Iterator it=rules.iterator();
        // The list must not be empty. Example: r1 at y=0 with length 100 and r at y=103 with
        // length 50 merge under tolerance 5, since 105>=103, and the new length is 153.
        r1=(Rule)it.next();
        while(it.hasNext())
        {
            r=(Rule)it.next();
            if (r.index <= r1.index && r1.y+r1.length+tolerance >=r.y)
            {
                it.remove();
                r1.length=Math.max(r1.y+r1.length,r.y+r.length)-r1.y;
            }
            else{
                //next loop new r1 is current r
                r1=r;
            }
        }
    }




    /**
     * Loads the file and scans pages startPage to endPage, counted from 1, both included. A value
     * below 1 leaves that side open, and an endPage past the last page stops at the last page. A
     * failing page is logged and skipped. Titles keep the page's own number. Returns TableResult
     * objects, and other failures propagate unchecked.
     */
    public static List extractTables(final File f,final int startPage,final int endPage,final Options options) {

        final PDDocument doc;
        PDPage page;
        try {
            doc = PDDocument.load(f);

            List pages=doc.getDocumentCatalog().getAllPages();
            List tables=new ArrayList();
            TableResult tableResult;
            int tableNumber;
            int pageNumber=startPage<1 ? 1 : startPage;
            final int lastPage=endPage<1 || endPage>pages.size() ? pages.size() : endPage;

            for(int count=pageNumber;count<=lastPage;count++)
            {
                try {
                    page=(PDPage)pages.get(count-1);
                    System.out.println(page.findRotation());
                    tableNumber=1;
                    //looking for tabular patterns

                    Iterator it1=findTables(page,options).iterator();

                    while(it1.hasNext())
                    {
                        tableResult=new TableResult();
                        tableResult.rows=(List)it1.next();
                        tableResult.title="Page "+pageNumber+" table "+(tableNumber++);
                        tables.add(tableResult);

                    }

                }catch(Exception e)
                {
                    System.err.println("PAGE "+pageNumber+" "+e);
                    e.printStackTrace();

                }
                finally
                {
                    pageNumber++;
                }
            }

            doc.close();
            return tables;
        } catch (Throwable e) {
            // The call never returns normally; the throw only satisfies flow analysis.
            throw TableExtractor.<RuntimeException>sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased, so the original Throwable propagates unchanged and undeclared.
        throw (T) thrown;
    }




}
