/*
 * Finds and decodes a Data Matrix symbol in a black-and-white image, along one of two paths chosen
 * by the PURE_BARCODE hint. With the hint, the image is taken to hold only the symbol, so the
 * module grid is read straight off at a fixed pixel pitch. Without it, a Detector built on the
 * black matrix supplies four corners, refines them with transition counts along the edges, and the
 * grid is resampled through a perspective transform. Both paths pass the sampled BitMatrix to the
 * shared Decoder field and wrap its output in a Result, adding byte segments and error-correction
 * level metadata when present.
 */
package app.datamatrix;

import androidx.appcompat.widget.o_2;

import java.util.List;
import java.util.Map;

import bitmap.BinaryBitmap;

import common.BitMatrix;
import common.DecoderResult;
import common.PerspectiveTransform;

import decoding.Decoder;
import decoding.Detector;

import rectangle.WhiteRectangleDetector;

import zxing.BarcodeFormat;
import zxing.ChecksumException;
import zxing.DecodeHintType;
import zxing.FormatException;
import zxing.NotFoundException;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 */
public final class DataMatrixReader implements Reader {

    /**
     * Empty point set reported in pure-barcode mode, where no corner positions are measured.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    /**
     * Decoder used by both branches of decode to turn a sampled module grid into text and bytes.
     */
    public final Decoder detector = new Decoder();

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @throws NotFoundException if a Data Matrix code cannot be found
     * @throws FormatException   if a Data Matrix code cannot be decoded
     */
    @Override
    public final Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        // Passing no hints sends the image down the corner-detection path.
        return decode(image, null);
    }

    /**
     * NotFoundException is thrown here whenever no black pixel, module size, grid size or fourth
     * corner can be found. The other declared exceptions pass through from the calls this method
     * makes.
     */
    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the PURE_BARCODE key matters; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = image.getBlackMatrix();
            int[] leftTopBlack = bits.getTopLeftOnBit();
            int[] rightBottomBlack = bits.getBottomRightOnBit();
            // Null extremes mean the matrix has no black pixel at all.
            if (leftTopBlack == null || rightBottomBlack == null) {
                throw NotFoundException.INSTANCE;
            }

            // Walk right along the first black run to measure the module size
            int width = bits.width;
            int edgeX = leftTopBlack[0];
            int edgeY = leftTopBlack[1];
            // In a Data Matrix symbol the top edge alternates black and white modules, so the
            // first black run from the top-left pixel is one module wide.
            while (edgeX < width && bits.get(edgeX, edgeY)) {
                edgeX++;
            }
            // A run that reaches the right edge leaves no module boundary to measure against.
            if (edgeX == width) {
                throw NotFoundException.INSTANCE;
            }
            // For example, black from x = 10 to 13 with white at 14 gives a moduleSize of 4.
            int moduleSize = edgeX - leftTopBlack[0];
            if (moduleSize == 0) {
                throw NotFoundException.INSTANCE;
            }

            int top = leftTopBlack[1];
            int bottom = rightBottomBlack[1];
            int left = leftTopBlack[0];
            int right = rightBottomBlack[0];
            // Module counts come from inclusive pixel bounds: with left 10, right 49 and
            // moduleSize 4, (49 - 10 + 1) / 4 = 10 columns. Integer division drops any partial
            // module.
            int matrixWidth = (right - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw NotFoundException.INSTANCE;
            }

            // Push in the "border" by half the module width so that we start
            // sampling in the middle of the module. Just in case the image is a
            // little off, this will help recover.
            int nudge = moduleSize / 2;
            // With moduleSize 4 the nudge is 2, so samples land at x = 12, 16, 20 and so on,
            // mid-module rather than on module edges.
            top += nudge;
            left += nudge;

            // Now just read off the bits
            BitMatrix bits2 = new BitMatrix(matrixWidth, matrixHeight);
            // One sample is taken per module at a stride of moduleSize. Only black samples are
            // set, since a new BitMatrix starts clear.
            for (int y = 0; y < matrixHeight; y++) {
                int iOffset = top + y * moduleSize;
                for (int x = 0; x < matrixWidth; x++) {
                    if (bits.get(left + x * moduleSize, iOffset)) {
                        bits2.set(x, y);
                    }
                }
            }
            decoderResult = detector.decode(bits2);
            points = NO_POINTS;
        } else {
            // Non-pure path: corners come from the white-rectangle search and then pass through
            // three refinement stages below.
            BitMatrix bits = image.getBlackMatrix();
            Detector symbolDetector = new Detector(bits);
            // The cast requires rectangleDetector to hold a WhiteRectangleDetector. Index 3 is
            // read before index 2, and the sides measured below are A–B, B–C, C–D and D–A in that
            // order.
            ResultPoint[] cornerPoints = ((WhiteRectangleDetector) symbolDetector.rectangleDetector).detect();
            ResultPoint pointA = cornerPoints[0];
            ResultPoint pointB = cornerPoints[1];
            ResultPoint pointC = cornerPoints[3];
            ResultPoint pointD = cornerPoints[2];

            // Count transitions along each side; the fewest mark the solid border
            int transitionsAB = symbolDetector.transitionsBetween(pointA, pointB);
            int transitionsBC = symbolDetector.transitionsBetween(pointB, pointC);
            int transitionsCD = symbolDetector.transitionsBetween(pointC, pointD);
            int transitionsDA = symbolDetector.transitionsBetween(pointD, pointA);
            // The default order fits A–B having the fewest transitions. Each later side with
            // strictly fewer transitions replaces it, so ties keep the earlier side. Whichever
            // side wins always ends up between corners[1] and corners[2].
            ResultPoint[] corners = {pointD, pointA, pointB, pointC};
            int minTransitions = transitionsAB;
            if (minTransitions > transitionsBC) {
                corners[0] = pointA;
                corners[1] = pointB;
                corners[2] = pointC;
                corners[3] = pointD;
                minTransitions = transitionsBC;
            }
            if (minTransitions > transitionsCD) {
                corners[0] = pointB;
                corners[1] = pointC;
                corners[2] = pointD;
                corners[3] = pointA;
                minTransitions = transitionsCD;
            }
            if (minTransitions > transitionsDA) {
                corners[0] = pointC;
                corners[1] = pointD;
                corners[2] = pointA;
                corners[3] = pointB;
            }

            // Decide on which side the second solid edge lies
            ResultPoint solidA = corners[0];
            ResultPoint solidB = corners[1];
            ResultPoint solidC = corners[2];
            ResultPoint solidD = corners[3];
            // Since + binds tighter than <<, this is (transitions + 1) * 4: with 5 transitions
            // from solidA to solidD, the shift is 24.
            int shift = symbolDetector.transitionsBetween(solidA, solidD) + 1 << 2;
            ResultPoint shiftedB = Detector.shiftPoint(solidB, solidC, shift);
            ResultPoint shiftedC = Detector.shiftPoint(solidC, solidB, shift);
            // The neighbouring side with fewer transitions is taken as the second solid edge.
            // Either way the order is rotated so corners[1] is where the two solid edges meet and
            // corners[3] is the opposite corner, which is re-estimated next.
            if (symbolDetector.transitionsBetween(shiftedB, solidA) < symbolDetector.transitionsBetween(shiftedC, solidD)) {
                corners[0] = solidA;
                corners[1] = solidB;
                corners[2] = solidC;
                corners[3] = solidD;
            } else {
                corners[0] = solidB;
                corners[1] = solidC;
                corners[2] = solidD;
                corners[3] = solidA;
            }

            // Re-estimate the fourth corner from both neighbouring sides
            ResultPoint cornerA = corners[0];
            ResultPoint cornerB = corners[1];
            ResultPoint cornerC = corners[2];
            ResultPoint cornerD = corners[3];
            int transitionsAD = symbolDetector.transitionsBetween(cornerA, cornerD);
            ResultPoint movedA = Detector.shiftPoint(cornerA, cornerB,
                    symbolDetector.transitionsBetween(cornerB, cornerD) + 1 << 2);
            ResultPoint movedC = Detector.shiftPoint(cornerC, cornerB, transitionsAD + 1 << 2);
            int transitionsMovedA = symbolDetector.transitionsBetween(movedA, cornerD);
            int transitionsMovedC = symbolDetector.transitionsBetween(movedC, cornerD);
            float stepA = transitionsMovedA + 1;
            // Each candidate moves D by one step of a neighbouring side, that side's vector
            // divided by its transition count plus one. With C − B = (40, 0) and 9 transitions
            // from movedA to D, stepA is 10 and candidate1 is D + (4, 0).
            ResultPoint candidate1 = new ResultPoint((cornerC.x - cornerB.x) / stepA + cornerD.x,
                    (cornerC.y - cornerB.y) / stepA + cornerD.y);
            float stepC = transitionsMovedC + 1;
            ResultPoint candidate2 = new ResultPoint((cornerA.x - cornerB.x) / stepC + cornerD.x,
                    (cornerA.y - cornerB.y) / stepC + cornerD.y);
            // If only one candidate is valid, that one is used. If both are valid, the one with
            // the larger summed transitions to movedA and movedC wins, and ties go to candidate2.
            // If neither is valid, decoding fails just below.
            ResultPoint fourthCorner = candidate1;
            if (!symbolDetector.isValid(candidate1)) {
                if (!symbolDetector.isValid(candidate2)) {
                    fourthCorner = null;
                } else {
                    fourthCorner = candidate2;
                }
            } else if (symbolDetector.isValid(candidate2)) {
                int transitions1 = symbolDetector.transitionsBetween(movedA, candidate1)
                        + symbolDetector.transitionsBetween(movedC, candidate1);
                int transitions2 = symbolDetector.transitionsBetween(movedA, candidate2)
                        + symbolDetector.transitionsBetween(movedC, candidate2);
                if (transitions1 <= transitions2) {
                    fourthCorner = candidate2;
                }
            }
            corners[3] = fourthCorner;
            if (corners[3] == null) {
                throw NotFoundException.INSTANCE;
            }

            // Move the corners into the centre of the outer modules
            ResultPoint edgeA = corners[0];
            ResultPoint edgeB = corners[1];
            ResultPoint edgeC = corners[2];
            ResultPoint edgeD = corners[3];
            // Transition counts plus one serve as dimension estimates along the sides that meet at
            // D.
            int dimensionAD = symbolDetector.transitionsBetween(edgeA, edgeD) + 1;
            ResultPoint movedEdgeA = Detector.shiftPoint(edgeA, edgeB,
                    symbolDetector.transitionsBetween(edgeC, edgeD) + 1 << 2);
            ResultPoint movedEdgeC = Detector.shiftPoint(edgeC, edgeB, dimensionAD << 2);
            int dimensionTop = symbolDetector.transitionsBetween(movedEdgeA, edgeD) + 1;
            int dimensionRight = symbolDetector.transitionsBetween(movedEdgeC, edgeD) + 1;
            // Odd counts are rounded up to even, for example 11 to 12, since Data Matrix rows and
            // columns come in even counts.
            int evenTop = (dimensionTop & 1) == 1 ? dimensionTop + 1 : dimensionTop;
            int evenRight = (dimensionRight & 1) == 1 ? dimensionRight + 1 : dimensionRight;
            // Centroid of the four corners, used as the reference point when moveAway is applied
            // to each corner.
            float centerX = (edgeA.x + edgeB.x + edgeC.x + edgeD.x) / 4.0F;
            float centerY = (edgeA.y + edgeB.y + edgeC.y + edgeD.y) / 4.0F;
            ResultPoint awayA = Detector.moveAway(edgeA, centerX, centerY);
            ResultPoint awayB = Detector.moveAway(edgeB, centerX, centerY);
            ResultPoint awayC = Detector.moveAway(edgeC, centerX, centerY);
            ResultPoint awayD = Detector.moveAway(edgeD, centerX, centerY);
            // Each sample point is its corner shifted toward one neighbour by evenRight * 4 and
            // then toward the other by evenTop * 4. With evenRight 12, the first shift is 48.
            int shiftRight = evenRight << 2;
            ResultPoint shiftedAwayA = Detector.shiftPoint(awayA, awayB, shiftRight);
            int shiftTop = evenTop << 2;
            ResultPoint[] samplePoints = {Detector.shiftPoint(shiftedAwayA, awayD, shiftTop),
                    Detector.shiftPoint(Detector.shiftPoint(awayB, awayA, shiftRight), awayC, shiftTop),
                    Detector.shiftPoint(Detector.shiftPoint(awayC, awayD, shiftRight), awayB, shiftTop),
                    Detector.shiftPoint(Detector.shiftPoint(awayD, awayC, shiftRight), awayA, shiftTop)};
            ResultPoint sampleA = samplePoints[0];
            ResultPoint sampleB = samplePoints[1];
            ResultPoint sampleC = samplePoints[2];
            ResultPoint sampleD = samplePoints[3];
            // Dimensions are measured again between the final sample points and, as before,
            // rounded up to even.
            int dimensionX = symbolDetector.transitionsBetween(sampleA, sampleD) + 1;
            int dimensionY = symbolDetector.transitionsBetween(sampleC, sampleD) + 1;
            if ((dimensionX & 1) == 1) {
                dimensionX++;
            }
            if ((dimensionY & 1) == 1) {
                dimensionY++;
            }
            // Nearly square symbols are sampled as squares
            if (dimensionX * 4 < dimensionY * 7 && dimensionY * 4 < dimensionX * 7) {
                dimensionX = Math.max(dimensionX, dimensionY);
                dimensionY = dimensionX;
            }
            // Module centres run from 0.5 to dimension − 0.5 in grid units. The transform maps
            // that square onto sampleA, sampleD, sampleC and sampleB, in that order.
            float maxX = dimensionX - 0.5F;
            float maxY = dimensionY - 0.5F;
            BitMatrix bits2 = o_2.e(bits, dimensionX, dimensionY,
                    PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, maxX, 0.5F, maxX, maxY, 0.5F, maxY,
                            sampleA.x, sampleA.y, sampleD.x, sampleD.y, sampleC.x, sampleC.y,
                            sampleB.x, sampleB.y));
            // The reported points use A, B, C, D order, not the order given to the transform.
            points = new ResultPoint[]{sampleA, sampleB, sampleC, sampleD};
            decoderResult = detector.decode(bits2);
        }

        Result result = new Result(
                decoderResult.text, decoderResult.rawBytes,
                points, BarcodeFormat.DATA_MATRIX);
        List<byte[]> byteSegments = decoderResult.byteSegments;
        // Metadata entries are added only for values the decoder produced; null means the value is
        // absent.
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.ecLevel;
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * There is nothing to clear: decode keeps no per-image state between calls.
     */
    @Override
    public final void reset() {
        // do nothing
    }
}
